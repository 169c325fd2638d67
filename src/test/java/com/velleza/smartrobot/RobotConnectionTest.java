package com.velleza.smartrobot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velleza.robot.StandInRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.config.Mosquitto;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The robot connection over the MQTT broker: kept alive by heartbeats, made again after the broker restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RobotConnectionTest {

    private final StandInRobot robot = StandInVellezaApplication.robot;

    @Test
    public void heartbeatsKeepTheConnection() throws Exception {
        LoginTest.logIn();
        // the main screen asks the robot for its battery, which opens the connection; a heartbeat goes at once
        Screens.await(() -> robot.heartbeats.get() > 0);

        // two minutes on, the heartbeat alarm goes off
        int heartbeats = robot.heartbeats.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Screens.await(() -> robot.heartbeats.get() > heartbeats);

        // the broker goes away and comes back: the client connects again, the next heartbeat goes through
        Mosquitto.stop();
        Mosquitto.start();
        Thread.sleep(5000);
        int before = robot.heartbeats.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Screens.await(() -> robot.heartbeats.get() > before);
    }
}
