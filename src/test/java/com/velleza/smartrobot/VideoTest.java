package com.velleza.smartrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.VideoMonitorActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/** Watching and calling the robot's camera from the home page's tiles: the checks before, and a call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class VideoTest {

    private static final String[] CAMERA_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void permissionChecks() throws Exception {
        MainActivity main = LoginTest.logIn();
        // the monitor asks for the camera and the microphone; refused, it closes
        DeviceManageTest.tile(main, R.string.video_monitor);
        LunchModeStartActivityForResultCompatibleActivity monitor = Screens.next(main);
        assertArrayEquals(CAMERA_AUDIO, shadowOf(monitor).getLastRequestedPermission().requestedPermissions);
        monitor.onRequestPermissionsResult(0, CAMERA_AUDIO,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(monitor.isFinishing());

        // with them, the call asks for drawing over other apps in the system settings; not allowed there, it closes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AUDIO);
        DeviceManageTest.tile(main, R.string.video_call);
        LunchModeStartActivityForResultCompatibleActivity call = Screens.next(main);
        Intent settings = shadowOf(call).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(call).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // it waits 1.5 s for the setting
        assertTrue(call.isFinishing());
        String refused = String.format(call.getString(R.string.tips_no_permissions_do_this_opreate),
                call.getString(R.string.permission_overlay_window));
        assertTrue(Screens.toasted(refused));
    }

    /** Watching the robot: the call (UCS, signed in at log-in) reaches the robot, is answered, its time runs, hung up. */
    @Test
    public void monitorCall() throws Exception {
        MainActivity main = LoginTest.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        DeviceManageTest.tile(main, R.string.video_monitor);
        VideoMonitorActivity monitor = Screens.next(Screens.next(main));
        TextView time = monitor.findViewById(R.id.converse_time);
        Screens.await(() -> monitor.findViewById(R.id.converse_information).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", time.getText().toString());
        monitor.findViewById(R.id.remotelayout).performClick(); // shows the call's controls, not the robot's head and move buttons
        assertFalse(monitor.findViewById(R.id.btn_taitou).isShown());
        assertFalse(monitor.findViewById(R.id.btn_up).isShown());

        monitor.findViewById(R.id.video_call_hangup).performClick();
        TextView information = monitor.findViewById(R.id.converse_information);
        Screens.await(() -> "\u5df2\u6302\u65ad".contentEquals(information.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(monitor.isFinishing());
    }
}
