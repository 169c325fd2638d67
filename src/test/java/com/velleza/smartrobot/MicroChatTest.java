package com.velleza.smartrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.support.v7.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.sun.net.httpserver.HttpServer;
import com.velleza.cloud.MicroChatArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.StandInRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.WeChatActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.push.MG_UserMsgM;
import com.velleza.smartrobot.push.PushMessageService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Micro-chat, from the home page's tile: the robot's voice messages listed, downloaded and played, a recorded one sent to the robot. */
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

        // a voice message of the robot with its recording at a Url: the screen downloads it, a click plays it
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", e -> { e.sendResponseHeaders(200, recording.length); e.getResponseBody().write(recording); e.close(); });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/robot.amr";
        robot.pushVoice(url);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        Screens.await(() -> { // downloaded: the row's spinner gone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<MG_UserMsgM> data = chat.getAdapter().getData();
            int i = data.indexOf(data.stream().filter(m -> url.equals(m.Url)).findFirst().orElse(null));
            row[0] = i < 0 || data.get(i).DownloadState != 2 ? null : list.findViewHolderForAdapterPosition(i);
            return row[0] != null && Screens.find(row[0].itemView, null, ProgressBar.class) == null;
        });
        http.stop(0);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Screens.find(row[0].itemView, null, SuperTextView.class).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}
