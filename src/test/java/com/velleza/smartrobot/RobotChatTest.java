package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.RobotChat;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.robotchat.ChatHelper;
import com.velleza.smartrobot.robotchat.RobotChatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Voice chat with the robot (the intercom_speaking tile): the app becomes the robot's main guardian and turns voice
 * chat on; what the user says goes to the robot as text, what is said to the robot shows (and is spoken).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RobotChatTest {

    private final RobotChat robotChat = StandInVellezaApplication.chat;

    @Test
    public void talkWithTheRobot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = LoginTest.logIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(main, 115);
        ActivityController<RobotChatActivity> chat = Robolectric.buildActivity(RobotChatActivity.class,
                nextStarted(Screens.next(main))).setup();
        TextView message = chat.get().findViewById(R.id.tv_message);
        assertEquals(RobotCloud.ROBOT_SERIAL, ((TextView) chat.get().findViewById(R.id.tv_target)).getText().toString());

        // the robot takes this user as its main guardian and turns voice chat on: connected
        Screens.await(() -> ChatHelper.getInstance(app).isChatActive());
        assertEquals(RobotCloud.LOGIN_NAME, robotChat.mainGuardian);
        assertEquals(true, robotChat.on);
        assertEquals(app.getString(R.string.tips_device_connect_success), message.getText().toString());

        // the user speaks: the robot hears the text
        RecognizerDialog.said.add("Hello robot");
        chat.get().findViewById(R.id.btn_hang_up).performClick();
        Screens.await(() -> robotChat.heard.contains("Hello robot") && message.getText().length() == 0);

        // what is said to the robot shows and is spoken, then cleared
        robotChat.say("Hello mum");
        chat.newIntent(nextStarted(main));
        assertEquals("Hello mum", message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", message.getText().toString());

        // the robot stops answering: what the user says fails to send
        StandInVellezaApplication.robot.answering = false;
        RecognizerDialog.said.add("Are you there");
        chat.get().findViewById(R.id.btn_hang_up).performClick();
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return app.getString(R.string.tips_send_failed).equals(message.getText().toString());
        });
        assertEquals(2, robotChat.heard.size());
    }

    /** What the user says with double quotes in it reaches the robot as said. */
    @Test
    public void sayWithQuotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = LoginTest.logIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(main, 115);
        ActivityController<RobotChatActivity> chat = Robolectric.buildActivity(RobotChatActivity.class,
                nextStarted(Screens.next(main))).setup();
        Screens.await(() -> ChatHelper.getInstance(app).isChatActive());

        RecognizerDialog.said.add("Say \"hi\"");
        chat.get().findViewById(R.id.btn_hang_up).performClick();
        Screens.await(() -> !robotChat.heard.isEmpty());
        assertEquals("Say \"hi\"", robotChat.heard.get(0));
    }

    /** Awaits the next activity the application is asked to start. */
    private static Intent nextStarted(android.app.Activity from) {
        Intent[] started = new Intent[1];
        Screens.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
