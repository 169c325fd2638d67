package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.quavarel.cloud.SignUpArea;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.cloud.AccountArea;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.fragment.BaseDialogFragment;
import com.velleza.smartrobot.fragment.SelectSmarthomeProviderDialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The smart-home account of a robot-app user: sign-up and password reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class SmartHomeAccountTest {

    /** No smart-home account for the phone: sign up; later the robot password changed: reset the smart-home one. */
    @Test
    public void registerThenResetPassword() throws Exception {
        AccountArea.Account account = account("signup", "13900000001");
        CySmartHomeActivity home = openSmartHome(account);
        DialogFragment register = confirmInto(home);
        requestCodeAndBind(register, "13900000001", "Bound successfully");
        Screens.await(() -> current(home) instanceof MainFragment);
        assertEquals("13900000001", UserManager.getCurrentUser().getMobile());

        account.password = "654321";
        CySmartHomeActivity again = openSmartHome(account);
        DialogFragment reset = confirmInto(again);
        requestCodeAndBind(reset, "13900000001", "Operation succeeded");
        Screens.await(() -> current(again) instanceof MainFragment);
        assertEquals("654321", UserManager.getCurrentUser().getPassword());
    }

    /** The phone is registered from elsewhere between the SMS code and the sign-up: both then fail. */
    @Test
    public void phoneRegisteredMeanwhile() throws Exception {
        String phone = "13900000002";
        DialogFragment register = confirmInto(openSmartHome(account("meanwhile", phone)));
        register.getView().findViewById(R.id.btn_get).performClick();
        Screens.await(() -> SignUpArea.smsCode(StandInELifeApplication.cloud, phone) != null);
        String code = SignUpArea.smsCode(StandInELifeApplication.cloud, phone);
        UserManager.register(phone, "111111", code, null);
        Screens.await(() -> SignUpArea.smsCode(StandInELifeApplication.cloud, phone) == null);

        ((EditText) register.getView().findViewById(R.id.et_code)).setText(code);
        register.getView().findViewById(R.id.btn_bind).performClick();
        Screens.await(() -> Screens.toasted("Bind failed: this user is already registered"));
        // the code button asks again only once its countdown has run out
        Object countdown = ReflectionHelpers.getField(register, "countDownTimer");
        register.getView().findViewById(R.id.btn_get).performClick();
        assertSame(countdown, ReflectionHelpers.getField(register, "countDownTimer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        register.getView().findViewById(R.id.btn_get).performClick();
        Screens.await(() -> Screens.toasted("Failed to get the verification code:5109"));
        assertTrue(register.getDialog().isShowing());
    }

    private static AccountArea.Account account(String name, String phone) {
        AccountArea.Account account = new AccountArea.Account();
        account.loginName = name;
        account.password = "123456";
        account.phone = phone;
        account.email = "";
        account.nickName = name;
        StandInVellezaApplication.accounts.accounts.put(account.loginName, account);
        return account;
    }

    private static CySmartHomeActivity openSmartHome(AccountArea.Account account) throws InterruptedException {
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, account.loginName, account.password);
        MainActivity main = Screens.next(login);
        BaseDialogFragment.show(main, SelectSmarthomeProviderDialogFragment.class, null);
        Screens.await(() -> dialog(main, "SelectSmarthomeProviderDialogFragment") != null);
        dialog(main, "SelectSmarthomeProviderDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        return Screens.next(main);
    }

    /** Answers the log-in error's dialog with "to setting": the sign-up / reset dialog. */
    private static DialogFragment confirmInto(CySmartHomeActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the log-in waits 300 ms
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> dialog(home, "RegisterCySmartHomeDialogFragment") != null
                && dialog(home, "RegisterCySmartHomeDialogFragment").getView() != null);
        return dialog(home, "RegisterCySmartHomeDialogFragment");
    }

    /** Gets the SMS code, enters it, binds; once done the log-in is tried again (300 ms later). */
    private static void requestCodeAndBind(DialogFragment form, String phone, String done) {
        View view = form.getView();
        view.findViewById(R.id.btn_get).performClick();
        Screens.await(() -> SignUpArea.smsCode(StandInELifeApplication.cloud, phone) != null);
        ((EditText) view.findViewById(R.id.et_code)).setText(SignUpArea.smsCode(StandInELifeApplication.cloud, phone));
        view.findViewById(R.id.btn_bind).performClick();
        Screens.await(() -> Screens.toasted(done));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment current(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
