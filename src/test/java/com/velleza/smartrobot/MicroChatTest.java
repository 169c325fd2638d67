package com.velleza.smartrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.velleza.cloud.MicroChatArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.StandInRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.WeChatActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.push.PushMessageService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Micro-chat, from the home page's tile: the robot's voice messages listed, a recorded one sent to the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class MicroChatTest {

    private final StandInRobot robot = StandInVellezaApplication.robot;
    private final MicroChatArea microChat = StandInVellezaApplication.microChat;

    @Test
    public void voiceMessages() throws Exception {
        MainActivity main = LoginTest.logIn();
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return robot.apps.containsKey(RobotCloud.LOGIN_NAME);
        });
        Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1); // as the system starts it
        DeviceManageTest.tile(main, R.string.tiny_chat);
        WeChatActivity chat = Screens.next(main);
        RecyclerView list = chat.findViewById(R.id.mRecyclerView);
        // the robot's voice message comes through the push service into the conversation
        robot.pushVoice("http://127.0.0.1:9/voice.amr");
        Screens.await(() -> { // the app hears of it 600 ms after the row is stored
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 1;
        });

        // hold the voice button two seconds and let go: the recording goes to the cloud for the robot
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View button = chat.findViewById(R.id.btn_input_voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        byte[] recording = "#!AMR\n recorded".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(Paths.get(shadowOf(chat.getRecorder()).getOutputPath()), recording); // what the microphone recorded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.await(() -> list.getAdapter().getItemCount() == 2 && !microChat.voices.isEmpty());
        MicroChatArea.Voice sent = microChat.voices.get(0);
        assertEquals(RobotCloud.LOGIN_NAME + " " + RobotCloud.ROBOT_SERIAL, sent.from + " " + sent.to);
        assertArrayEquals(recording, sent.recording);
    }
}
