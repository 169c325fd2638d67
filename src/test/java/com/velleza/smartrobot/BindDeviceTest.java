package com.velleza.smartrobot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.andexert.library.RippleView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleza.cloud.AccountArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.BindDeviceActivity;
import com.velleza.smartrobot.activity.DeviceManageActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.ScanningBindDeviceActivity1;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Binding a robot by scanning its QR code, from the device list's "+" (and the home page's "bind device" tile). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class BindDeviceTest {

    static final String NEW_ROBOT = "MD000002";

    /** The scanner's camera sees the QR code holding the text. */
    static void showCode(ScanningBindDeviceActivity1 scanner, String text) throws Exception {
        View view = scanner.findViewById(R.id.zxingview);
        Screens.await(() -> ReflectionHelpers.getField(view, "camera") != null);
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The device list's "+" (a ripple view, whose listener runs when its ripple ends). */
    static void add(DeviceManageActivity manage) {
        RippleView plus = (RippleView) manage.getRightRippleView();
        ReflectionHelpers.<RippleView.OnRippleCompleteListener>getField(plus, "onCompletionListener").onComplete(plus);
    }

    @Test
    public void bindByScanning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        StandInVellezaApplication.accounts.robots.put(NEW_ROBOT, "Mandi");
        MainActivity main = LoginTest.logIn();
        DeviceManageTest.tile(main, R.string.device_list);
        DeviceManageActivity manage = Screens.next(main);
        View page = manage.getWindow().getDecorView();
        Screens.await(() -> Screens.texts(page).contains(RobotCloud.ROBOT_SERIAL + " (online)"));

        add(manage);
        ScanningBindDeviceActivity1 scanner = Screens.next(manage);
        showCode(scanner, NEW_ROBOT);
        BindDeviceActivity bind = Screens.next(scanner);
        Screens.find(bind.getWindow().getDecorView(), bind.getString(R.string.bind_device), Button.class).performClick();
        Screens.await(() -> bind.isFinishing());
        assertTrue(Screens.toasted(bind.getString(R.string.tips_add_successed)));
        AccountArea.Bind bound = StandInVellezaApplication.accounts.findBind(RobotCloud.LOGIN_NAME, NEW_ROBOT);
        assertTrue(bound.isMain && bound.isEnable);
        // the device list reloads with the new robot, not connected yet
        Screens.await(() -> Screens.texts(page).contains(NEW_ROBOT + " (offline)"));
    }

    @Test
    public void bindErrors() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = LoginTest.logIn();
        // no camera: the scanner says so and closes
        DeviceManageTest.tile(main, R.string.bind_device_);
        Activity scanner = Screens.next(main);
        Screens.await(() -> scanner.isFinishing());
        assertTrue(Screens.toasted(scanner.getString(R.string.tips_open_camera_failed)));

        // a robot the cloud doesn't know: the bind fails and the device list opens the scanner again
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DeviceManageTest.tile(main, R.string.device_list);
        DeviceManageActivity manage = Screens.next(main);
        add(manage);
        ScanningBindDeviceActivity1 first = Screens.next(manage);
        showCode(first, "http://robot.example/bind?Serialnumber=MD999999");
        BindDeviceActivity bind = Screens.next(first);
        assertNotNull(Screens.find(bind.getWindow().getDecorView(), "MD999999", EditText.class));
        Screens.find(bind.getWindow().getDecorView(), bind.getString(R.string.bind_device), Button.class).performClick();
        Screens.await(() -> bind.isFinishing());
        assertTrue(Screens.toasted(bind.getString(R.string.tips_add_failed)));
        assertNull(StandInVellezaApplication.accounts.findBind(RobotCloud.LOGIN_NAME, "MD999999"));
        ReflectionHelpers.callInstanceMethod(manage, "onResume"); // back in front
        assertTrue(Screens.next(manage) instanceof ScanningBindDeviceActivity1);
    }
}
