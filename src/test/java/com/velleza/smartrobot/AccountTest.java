package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.UpdatePasswordActivity;
import com.velleza.smartrobot.activity.UpdateUserInfoActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab's account pages: the profile (and the account's cancellation) and the password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class AccountTest {

    /** Logs in, opens the Me tab and the page behind one of its rows (the row's ripple completing). */
    @SuppressWarnings("unchecked")
    private static <T> T openFromMeTab(int row) throws InterruptedException {
        MainActivity main = LoginTest.logIn();
        main.findViewById(R.id.btn_my).performClick();
        MeFragment me = (MeFragment) main.fragments[main.fragments.length - 1];
        Screens.await(() -> me.getView() != null && me.getView().findViewById(row) != null);
        me.onComplete((RippleView) me.getView().findViewById(row));
        return (T) Screens.next(main);
    }

    @Test
    public void editProfileAndCancelAccount() throws InterruptedException {
        UpdateUserInfoActivity profile = openFromMeTab(R.id.btn_personal_info);
        ((EditText) profile.findViewById(R.id.tv_nickname)).setText("Robot owner");
        ((EditText) profile.findViewById(R.id.tv_phone)).setText("13911112222");
        profile.findViewById(R.id.btn_save).performClick();
        Screens.await(() -> Screens.toasted(profile.getString(R.string.tips_operate_successed)));
        assertEquals("Robot owner", StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).nickName);
        assertEquals("13911112222", StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).phone);
        assertEquals("Robot owner", VellezaConfig.getCurrentUser().getNickName());

        // cancel the account: refused while the robot is bound, done once it is not
        Screens.find(profile.getWindow().getDecorView(), profile.getString(R.string.text_user_account_logout), TextView.class).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(RobotCloud.PASSWORD);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_unbind).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(profile.getString(R.string.tips_logout_fail_because_bound_devices)));
        assertEquals(RobotCloud.LOGIN_NAME, StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).loginName);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandInVellezaApplication.accounts.binds.clear(); // the robot unbound
        Screens.find(profile.getWindow().getDecorView(), profile.getString(R.string.text_user_account_logout), TextView.class).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.et_input) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_input)).setText(RobotCloud.PASSWORD);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.btn_unbind).performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(profile) instanceof LoginActivity);
        assertNull(StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME));
    }

    @Test
    public void changePassword() throws InterruptedException {
        UpdatePasswordActivity page = openFromMeTab(R.id.btn_update_password);
        ((EditText) page.findViewById(R.id.et_old_password)).setText(RobotCloud.PASSWORD);
        ((EditText) page.findViewById(R.id.et_new_password)).setText("654321");
        ((EditText) page.findViewById(R.id.et_input_password_again)).setText("654320");
        page.findViewById(R.id.btn_save).performClick();
        assertTrue(Screens.toasted(page.getString(R.string.tips_two_input_password_different)));
        ((EditText) page.findViewById(R.id.et_input_password_again)).setText("654321");
        Thread.sleep(300);
        page.findViewById(R.id.btn_save).performClick();
        Screens.await(page::isFinishing);
        assertTrue(Screens.toasted(page.getString(R.string.tips_operate_successed)));
        assertEquals("654321", StandInVellezaApplication.accounts.find(RobotCloud.LOGIN_NAME).password);
    }
}
