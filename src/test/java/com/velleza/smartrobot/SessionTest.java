package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.shadows.ShadowInstrumentation;

import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.yzx.tools.UIDfineAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session: kicked out when the account logs in elsewhere; a new login after a long idle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class SessionTest {

    @Test
    public void kickedOutWhenLoggedInElsewhere() throws InterruptedException {
        MainActivity main = LoginTest.logIn();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // the UCS connection's broadcast when the account signs in on another phone
        main.sendBroadcast(new Intent(UIDfineAction.ACTION_NET_ERROR_KICKOUT));
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.long_distance_login)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(main) instanceof LoginActivity);
        assertEquals(false, VellezaConfig.getConfig(VellezaConfig.Config.AutoLogin, Boolean.class));
    }

    @Test
    public void newLoginAfterLongIdle() throws InterruptedException {
        MainActivity main = LoginTest.logIn();
        long idleSince = System.currentTimeMillis() - 1000001;
        VellezaConfig.lastRequestTime = idleSince;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        joinReLogin();
        assertTrue(VellezaConfig.lastRequestTime != idleSince);
        assertTrue(VellezaConfig.isUserLoggedIn());

        // the password was changed elsewhere: the new login fails and the login screen opens
        StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).password = "changed";
        VellezaConfig.lastRequestTime = idleSince;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertTrue(Screens.next(main) instanceof LoginActivity);
    }

    /** Waits for the re-login thread BaseActivity.onResume starts (its HTTP answer sets lastRequestTime before the re-login ends). */
    private static void joinReLogin() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BaseActivity.class.getName() + "$")) {
                thread.join(20000);
            }
        }
    }
}
