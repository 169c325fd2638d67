package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velleza.robot.BleRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.BleControlActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.TrailMainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Bluetooth LE remote, from the home tab's remote control tile: the robot found by a scan and connected, driven
 * with the joystick, a voice added to it, one of its songs played; the checks before scanning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class BleControlTest {

    @Test
    public void driveTheRobotOverBluetooth() throws Exception {
        BleRobot robot = new BleRobot("12:34:56:78:9A:BC", "Mandi BLE");
        TrailMainActivity trail = open();
        robot.advertise();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(trail, true);
        trail.findViewById(R.id.ll_trail_main_control).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ListView list = devices.findViewById(R.id.list_device);
        Screens.await(() -> list.getCount() == 1);
        assertTrue(Screens.texts(devices.getWindow().getDecorView()).contains("Mandi BLE"));
        shadowOf(list).performItemClick(0);
        BleControlActivity remote = Screens.next(trail);

        // the joystick pushed to the right: the robot moves at the speed sent
        View rudder = remote.findViewById(R.id.rd_ble_control);
        Screens.await(() -> rudder.getWidth() > 0);
        float cx = rudder.getWidth() / 2f, cy = rudder.getHeight() / 2f;
        touch(rudder, MotionEvent.ACTION_DOWN, cx, cy);
        touch(rudder, MotionEvent.ACTION_MOVE, rudder.getWidth(), cy);
        Screens.await(() -> robot.x == 100 && robot.y == 0);
        touch(rudder, MotionEvent.ACTION_UP, rudder.getWidth(), cy);
        Screens.await(() -> robot.x == 0);

        // a voice added (sent in 15-byte segments, each acknowledged)
        remote.findViewById(R.id.tv_ble_control_action_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_dialog_action_add)).setText("Good morning, little one");
        add.findViewById(R.id.tv_dialog_action_add).performClick();
        ListView actions = remote.findViewById(R.id.lv_ble_control);
        Screens.await(() -> robot.voices.contains("Good morning, little one") && actions.getCount() == 1);

        // one of the robot's songs played
        remote.findViewById(R.id.iv_ble_control_music).performClick();
        assertEquals("Twinkle.mp3", actions.getItemAtPosition(0));
        shadowOf(actions).performItemClick(0);
        Screens.await(() -> robot.done.contains("MU:0") && Screens.toasted("\u53d1\u9001\u6210\u529f"));
    }

    @Test
    public void checksBeforeScanning() throws Exception {
        TrailMainActivity trail = open();
        View control = trail.findViewById(R.id.ll_trail_main_control);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        control.performClick();
        assertTrue(Screens.toasted("\u8bf7\u5148\u6253\u5f00\u84dd\u7259"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // location: the permission asked, then the location service
        control.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(trail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(trail, false);
        control.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing()
                && Screens.texts(alert.getWindow().getDecorView()).contains("\u641c\u7d22\u84dd\u7259\u9700\u8981\u6253\u5f00\u4f4d\u7f6e\u670d\u52a1"));
    }

    /** Logs in and opens the remote control tile (the robot's media loaded). */
    private static TrailMainActivity open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = LoginTest.logIn();
        Screens.await(() -> main.findViewById(R.string.remote_control) != null);
        main.findViewById(R.string.remote_control).performClick();
        TrailMainActivity trail = Screens.next(main);
        Screens.await(() -> TrailMainActivity.resource != null && TrailMainActivity.resource.audio_List.size() == 1);
        return trail;
    }

    /** The location service's GPS, as the page sees it. */
    private static void gps(Context page, boolean on) {
        LocationManager location = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
