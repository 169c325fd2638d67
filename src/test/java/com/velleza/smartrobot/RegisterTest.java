package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velleza.cloud.AccountArea;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.CountryCodePickActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.RegisterActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-up with a phone number and the SMS code sent to it, from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RegisterTest {

    private static final String PHONE = "13900000002";

    /** The login screen's Register, then the country picked (+86) and the form filled in. */
    private RegisterActivity openForm(String phone, String password, String confirm) {
        LoginActivity login = LoginTest.start();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = Screens.next(login);
        pickChina(register);
        ((EditText) register.findViewById(R.id.et_nickname)).setText("New user");
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText(confirm);
        return register;
    }

    /** The country code field, then China (+86) searched and picked in the country list. */
    static void pickChina(Activity activity) {
        activity.findViewById(R.id.et_phone_code).performClick();
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        CountryCodePickActivity picker = Screens.next(activity);
        ((EditText) ((LinearLayout) picker.getContentView()).getChildAt(1)).setText("+86");
        RecyclerView list = picker.findViewById(com.velleza.robot.mandi.R.id.mRecyclerView);
        Screens.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static Button registerButton(RegisterActivity register) {
        return Screens.find(register.getWindow().getDecorView(), register.getString(R.string.register), Button.class);
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity register = openForm(PHONE, "abc123", "abc123");
        registerButton(register).performClick();
        // the code dialog, once the cloud has sent the code
        Screens.await(() -> register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment") != null);
        View dialog = ((DialogFragment) register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment")).getView();
        String code = StandInVellezaApplication.accounts.smsCodes.get(PHONE);
        Screens.find(dialog, null, EditText.class).setText(code);
        Screens.find(dialog, register.getString(R.string.register), View.class).performClick();
        Screens.await(register::isFinishing);
        assertTrue(Screens.toasted(register.getString(R.string.register_successed)));
        AccountArea.Account account = StandInVellezaApplication.accounts.find(PHONE);
        assertEquals("abc123", account.password);
        assertEquals("New user", account.nickName);
    }

    @Test
    public void registerErrors() throws InterruptedException {
        LoginActivity login = LoginTest.start();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity noCountry = Screens.next(login);
        registerButton(noCountry).performClick();
        assertTrue(Screens.toasted(noCountry.getString(R.string.hint_input_country_code)));
        RegisterActivity register = openForm(PHONE, "abc123", "abc124");
        registerButton(register).performClick();
        assertTrue(Screens.toasted(register.getString(R.string.tips_two_password_not_match)));
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.et_phone)).setText("1234");
        Thread.sleep(300);
        registerButton(register).performClick();
        Screens.await(() -> Screens.toasted(register.getString(R.string.tips_send_failed)));
        assertNull(register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment"));
    }
}
