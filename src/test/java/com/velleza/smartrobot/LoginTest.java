package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.codec.credential.CredentialEncoder;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.RunningActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.IotConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, login screen, log in to the main tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class LoginTest {

    /** Splash, then the login screen with the user agreement and privacy policy dialog of the first start. */
    static LoginActivity splashToLogin() {
        Activity splash = Robolectric.buildActivity(RunningActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        LoginActivity login = Screens.next(splash);
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return login;
    }

    /** The login screen, the agreement accepted (and the phone-state permission the login asks for granted). */
    static LoginActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = splashToLogin();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !agreement.isShowing());
        return login;
    }

    static void enter(LoginActivity login, String account, String password) throws InterruptedException {
        Thread.sleep(300); // the login button ignores clicks repeated within 250 ms
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Splash, login with the seeded account, main tabs with the bound robot. */
    static MainActivity logIn() throws InterruptedException {
        LoginActivity login = start();
        enter(login, RobotCloud.LOGIN_NAME, RobotCloud.PASSWORD);
        MainActivity main = Screens.next(login);
        Screens.await(() -> VellezaConfig.getCurrentSerialNumber() != null);
        // the main screen opens the robot connection (its first battery read); the robot hears from this app
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return StandInVellezaApplication.robot.apps.containsKey(RobotCloud.LOGIN_NAME);
        });
        return main;
    }

    @Test
    public void logInToMainTabs() throws InterruptedException {
        logIn();
        assertTrue(VellezaConfig.isUserLoggedIn());
        assertEquals(RobotCloud.ROBOT_SERIAL, VellezaConfig.getCurrentSerialNumber());
        // the robot connection's settings keep the password only in its encoded form, which the connection reads back
        IotConfig robotConnection = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        assertNotEquals(RobotCloud.PASSWORD, robotConnection.account);
        assertEquals(RobotCloud.PASSWORD, CredentialEncoder.decode(robotConnection.token, robotConnection.account));

        // recreated (a rotation), the main screen holds its tab pages once, not new ones over the restored ones
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.get().fragments.length, ((ViewGroup) main.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void loginErrors() throws InterruptedException {
        LoginActivity login = start();
        enter(login, "", RobotCloud.PASSWORD);
        assertTrue(Screens.toasted(login.getString(R.string.tips_account_can_not_be_null)));
        enter(login, RobotCloud.LOGIN_NAME, "");
        assertTrue(Screens.toasted(login.getString(R.string.tips_password_can_not_be_null)));
        enter(login, RobotCloud.LOGIN_NAME, "654321");
        Screens.await(() -> Screens.toasted(login.getString(R.string.tips_login_fail)));
        assertFalse(VellezaConfig.isUserLoggedIn());
    }
}
