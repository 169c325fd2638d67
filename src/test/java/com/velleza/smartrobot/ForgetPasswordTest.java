package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.ForgetPasswordActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A forgotten password reset with the SMS code sent to the account's phone, from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class ForgetPasswordTest {

    private static ForgetPasswordActivity open(String password, String again) {
        LoginActivity login = LoginTest.start();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = Screens.next(login);
        RegisterTest.pickChina(forget);
        ((EditText) forget.findViewById(R.id.et_phone)).setText(RobotCloud.LOGIN_NAME);
        ((EditText) forget.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) forget.findViewById(R.id.et_new_password_again)).setText(again);
        forget.findViewById(R.id.btn_get_code).performClick();
        Screens.await(() -> StandInVellezaApplication.accounts.smsCodes.get(RobotCloud.LOGIN_NAME) != null
                && Screens.toasted(forget.getString(R.string.tips_send_successed)));
        return forget;
    }

    private static String send(ForgetPasswordActivity forget, String code) {
        ((EditText) forget.findViewById(R.id.et_code)).setText(code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        forget.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void resetBySmsCode() {
        ForgetPasswordActivity forget = open("newpass1", "newpass1");
        String code = StandInVellezaApplication.accounts.smsCodes.get(RobotCloud.LOGIN_NAME);
        assertTrue(send(forget, code).contains(forget.getString(R.string.tips_operate_successed)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(forget::isFinishing);
        assertEquals("newpass1", StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).password);
    }

    @Test
    public void resetErrors() throws InterruptedException {
        ForgetPasswordActivity forget = open("newpass1", "newpass2");
        forget.findViewById(R.id.btn_send).performClick();
        assertTrue(Screens.toasted(forget.getString(R.string.tips_two_password_not_match)));
        ((EditText) forget.findViewById(R.id.et_new_password_again)).setText("newpass1");
        assertTrue(send(forget, "000000x").contains(String.format(forget.getString(R.string.tips_verify_failed), "")));
        assertEquals(RobotCloud.PASSWORD, StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).password);
    }
}
