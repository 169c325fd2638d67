package com.velleza.smartrobot;

import static com.velleza.robot.mandi.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavarel.cloud.HubArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.cloud.AccountArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.fragments.BindHubDeviceGuideUIFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartHostListFragment;
import com.velleza.smartrobot.activity.CyAddHostActivity;
import com.velleza.smartrobot.activity.CyDeviceControlActivity;
import com.velleza.smartrobot.activity.CyScanQrCodeActivity;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.UpdateUserInfoActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.fragment.BaseDialogFragment;
import com.velleza.smartrobot.fragment.SelectSmarthomeProviderDialogFragment;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The smart home from the robot app: provider, log-in with the user's phone, a device page, the account's QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class SmartHomeTest {

    @Test
    public void openSmartHomeDevicePageAndAccountQrCode() throws Exception {
        MainActivity main = LoginTest.logIn();
        BaseDialogFragment.show(main, SelectSmarthomeProviderDialogFragment.class, null);
        Screens.await(() -> dialog(main, "SelectSmarthomeProviderDialogFragment") != null);
        View form = dialog(main, "SelectSmarthomeProviderDialogFragment").getView();
        ListView providers = form.findViewById(R.id.mSmartHomeSolutionList);
        providers.performItemClick(providers.getChildAt(0), 0, 0);
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, AppEnv.getProductProvider());

        CySmartHomeActivity home = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page logs in 300 ms after it opens
        Screens.await(() -> current(home) instanceof MainFragment && current(home).getView() != null);
        assertEquals(SmartHomeCloud.MOBILE, UserManager.getCurrentUser().getMobile());
        View list = current(home).getView();
        Screens.await(() -> item(list, "Light") != null);
        item(list, "Light").performClick();
        CyDeviceControlActivity device = Screens.next(home);
        Screens.await(() -> current(device) != null && current(device).getView() != null);
        assertEquals("Light", ((Device) current(device).getArguments().getSerializable("dev")).getName());

        View qrButton = (View) home.findViewById(R.id.btn_right).getParent();
        Screens.await(() -> qrButton.getVisibility() == View.VISIBLE);
        home.getToolbarController().getClickListener(2).onClick(qrButton); // what the ripple view runs when its ripple ends
        Screens.await(() -> dialog(home, "SmartHomeAccountInfoQrCodeFragment") != null
                && ((ImageView) dialog(home, "SmartHomeAccountInfoQrCodeFragment").getView().findViewById(R.id.iv_qr)).getDrawable() != null);
        assertEquals(SmartHomeCloud.MOBILE, dialog(home, "SmartHomeAccountInfoQrCodeFragment").getArguments().getString("Account"));
        assertTrue(UserManager.isLogined());
    }

    /** A hub (the set-top box) added from the smart home's add-host button by scanning its QR code; one already bound is refused. */
    @Test
    public void addAHubByItsQrCode() throws Exception {
        MainActivity main = LoginTest.logIn();
        BaseDialogFragment.show(main, SelectSmarthomeProviderDialogFragment.class, null);
        Screens.await(() -> dialog(main, "SelectSmarthomeProviderDialogFragment") != null);
        dialog(main, "SelectSmarthomeProviderDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        CySmartHomeActivity home = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page logs in 300 ms after it opens
        Screens.await(() -> current(home) instanceof MainFragment && current(home).getView() != null);
        current(home).getView().findViewById(R.id.btn_add_host).performClick();
        CyAddHostActivity add = Screens.next(home);
        Screens.await(() -> current(add) instanceof SmartHostListFragment
                && ((RecyclerView) current(add).getView()).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) current(add).getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.await(() -> current(add) instanceof BindHubDeviceGuideUIFragment && current(add).getView() != null);
        ViewPager guide = (ViewPager) current(add).getView();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int step = 0; step < guide.getAdapter().getCount(); step++) {
            Fragment shown = ((FragmentPagerAdapter) guide.getAdapter()).getItem(guide.getCurrentItem());
            Screens.await(() -> shown.getView() != null);
            shown.getView().findViewById(R.id.btn_next).performClick();
        }

        CyScanQrCodeActivity scanner = Screens.next(add);
        QRCodeView.Delegate camera = ReflectionHelpers.getField(scanner.findViewById(R.id.zxingview), "delegate");
        String boundHub = HubArea.hubChipId(StandInELifeApplication.cloud);
        camera.onScanQRCodeSuccess("http://qr.example/hub?chip_id=" + boundHub + "&product_code=101");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(scanner.getString(R.string.cy_tips_add_host_fail_you_have_bound)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HubArea.powerOnHub(StandInELifeApplication.cloud, "c89346000009", 101);
        camera.onScanQRCodeSuccess("http://qr.example/hub?product_code=101&chip_id=c89346000009");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(scanner.getString(R.string.cy_tips_operate_successed)));
        assertEquals("c89346000009", HubArea.hubChipId(StandInELifeApplication.cloud));
    }

    /** A robot-app user whose phone the smart home doesn't know, or knows with another password, is told so; one without a phone is sent to the profile. */
    @Test
    public void smartHomeLoginErrors() throws Exception {
        CySmartHomeActivity unknown = openAs(account("newcomer", "13900000009"));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13900000009"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await(unknown::isFinishing);

        AccountArea.Account other = account("other", SmartHomeCloud.OTT_BOX_MOBILE);
        other.password = "654321"; // the smart home's password is another
        CySmartHomeActivity wrongPassword = openAs(other);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(wrongPassword.getString(R.string.cy_tips_need_reset_password)));
        assertFalse(UserManager.isLogined());

        CySmartHomeActivity home = openAs(account("nophone", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(home::isFinishing);
        assertEquals(UpdateUserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static AccountArea.Account account(String loginName, String phone) {
        AccountArea.Account account = new AccountArea.Account();
        account.loginName = loginName;
        account.password = RobotCloud.PASSWORD;
        account.phone = phone;
        account.email = "";
        account.nickName = loginName;
        StandInVellezaApplication.accounts.accounts.put(account.loginName, account);
        return account;
    }

    /** Logs in to the robot app, opens the smart home and awaits the dialog it shows. */
    private static CySmartHomeActivity openAs(AccountArea.Account account) throws Exception {
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, account.loginName, account.password);
        MainActivity main = Screens.next(login);
        BaseDialogFragment.show(main, SelectSmarthomeProviderDialogFragment.class, null);
        Screens.await(() -> dialog(main, "SelectSmarthomeProviderDialogFragment") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        dialog(main, "SelectSmarthomeProviderDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        CySmartHomeActivity home = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page logs in 300 ms after it opens
        Screens.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment current(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
