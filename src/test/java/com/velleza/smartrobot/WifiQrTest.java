package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.WifiQrActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** The robot's Wi-Fi by QR code, from the home page of a user with no robot yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class WifiQrTest {

    @Test
    public void wifiByQrCode() throws Exception {
        StandInVellezaApplication.accounts.binds.clear();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, RobotCloud.LOGIN_NAME, RobotCloud.PASSWORD);
        MainActivity main = Screens.next(login);
        DeviceManageTest.tile(main, R.string.wifi_qr);
        WifiQrActivity page = Screens.next(main);
        // the phone's Wi-Fi is filled in; with its password, the QR code for the robot's camera
        EditText ssid = Screens.find(page.getWindow().getDecorView(), "Home", EditText.class);
        ((EditText) ((ViewGroup) ssid.getParent()).getChildAt(1)).setText("secret 1"); // the password
        Screens.find(page.getWindow().getDecorView(), page.getString(R.string.ok), Button.class).performClick();
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String seen = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("{'ssid':'Home','pwd':'secret 1'}", seen);

        // a Wi-Fi name with a quote: the robot reads it back as it is
        ssid.setText("Bob's iPhone");
        Screens.find(page.getWindow().getDecorView(), page.getString(R.string.ok), Button.class).performClick();
        code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        seen = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("Bob's iPhone", new JSONObject(seen).getString("ssid"));

        // no Wi-Fi name
        ssid.setText("");
        Screens.find(page.getWindow().getDecorView(), page.getString(R.string.ok), Button.class).performClick();
        assertTrue(Screens.toasted(page.getString(R.string.cy_hint_input_wifi_name)));
    }
}
