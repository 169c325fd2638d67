package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.velleza.cloud.RobotCloud;

import com.velleza.robot.StandInRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.Mosquitto;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The robot connection over the MQTT broker: kept alive by heartbeats; the
 * bound robot's battery asked from the main screen, alerts when its binds change; a robot that doesn't answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RobotConnectionTest {

    private final StandInRobot robot = StandInVellezaApplication.robot;

    @Test
    public void heartbeatsKeepTheConnection() throws Exception {
        int first = robot.heartbeats.get();
        LoginTest.logIn();
        // the main screen asks the robot for its battery, which opens the connection; a heartbeat goes at once
        awaitAdvancing(() -> robot.heartbeats.get() > first);

        // two minutes on, the heartbeat alarm goes off
        int heartbeats = robot.heartbeats.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Screens.await(() -> robot.heartbeats.get() > heartbeats);
    }

    @Test
    public void brokerGoingAwayAndComingBack() throws Exception {
        LoginTest.logIn();
        awaitAdvancing(() -> robot.heartbeats.get() > 0 && robot.batteryReads.get() > 0);
        Mosquitto.stop();
        Mosquitto.start();
        // the app and the robot reconnect by themselves (Paho, in real time): a heartbeat, every two minutes, gets through
        int heartbeats = robot.heartbeats.get();
        for (int round = 0; round < 5 && robot.heartbeats.get() <= heartbeats; round++) {
            advance(120);
        }
        awaitAdvancing(() -> robot.heartbeats.get() > heartbeats);
    }

    @Test
    public void boundRobotBatteryAndBindChanges() throws Exception {
        MainActivity main = LoginTest.logIn();
        assertEquals(RobotCloud.ROBOT_SERIAL, VellezaConfig.getCurrentSerialNumber());
        // the main screen reads the current robot's battery (asking again when a read times out, until it has it)
        awaitAdvancing(() -> robot.batteryReads.get() > 0 && robot.apps.containsKey(RobotCloud.LOGIN_NAME));

        // another user binds the robot: an alert
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        robot.bind("13900000002");
        AlertDialog alert = awaitAlert(shown);
        String text = Screens.texts(alert.getWindow().getDecorView());
        assertTrue(text, text.contains("13900000002") && text.contains(RobotCloud.ROBOT_SERIAL));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !alert.isShowing());
        assertTrue(VellezaConfig.isUserLoggedIn());

        // this user is unbound: after the alert, the user is logged out to the login screen
        robot.unbind(RobotCloud.LOGIN_NAME);
        awaitAlert(alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !VellezaConfig.isUserLoggedIn());
        assertTrue(Screens.next(main) instanceof LoginActivity);
    }

    @Test
    public void robotThatDoesNotAnswer() throws Exception {
        robot.answering = false;
        LoginTest.logIn();
        // the battery read times out after 5 s and is asked again (twice at most), then the app gives up
        awaitAdvancing(() -> robot.batteryReads.get() >= 2);
        advance(60);
        int reads = robot.batteryReads.get();
        advance(60);
        assertEquals(reads, robot.batteryReads.get());
    }

    /** Awaits the condition while the clock moves on (the app's timeouts run on it). */
    private static void awaitAdvancing(BooleanSupplier condition) {
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the clock move on by these seconds, a second at a time. */
    private static void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    private static AlertDialog awaitAlert(AlertDialog previous) {
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
