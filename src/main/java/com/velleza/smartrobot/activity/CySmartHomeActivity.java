/*
 * Shows smart-home fragments inside this activity, but only after logging the stored app user in
 * to the smart-home SDK. addFragment reads the current user from config and sends the user to
 * LoginActivity if there is none. Otherwise it calls loginUser and adds the fragment through the
 * superclass in the callback's onFinish. Login errors become modal dialogs that offer registration
 * or a password reset, or else close the activity. getToolbarController lazily builds the shared
 * homeUi helper, which adds a QR-code menu item on MainFragment and sends some page positions to
 * their own activities instead of showing them in place.
 */
package com.velleza.smartrobot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.codec.credential.CredentialEncoder;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.RegisterCySmartHomeDialogFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.SmartHomeAccountInfoQrCodeFragment;

public class CySmartHomeActivity extends BaseCySmartHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState){
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        // Runs after the superclass has finished its setup, so the title is applied to the homeUi
        // that setup already prepared.
        homeUi.setTitleRes(R.string.smarthome);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An extra value of 1 under key_home_action, delivered to a running instance, replaces it
        // with a fresh instance showing MainFragment; a missing extra reads as 0 and changes
        // nothing.
        if (intent.getIntExtra("key_home_action", 0) == 1){
            goToMainActivity();
        }
    }

    @Override
    protected void goToMainActivity() {
        // Starts a new instance of this activity that targets MainFragment, then finishes this one
        // so only the new instance remains.
        startWithFragment(this, new MainFragment());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Both request codes are handled the same way: on RESULT_OK, the fragment class and
            // arguments this activity was launched with are read back from its own intent and the
            // page is added again.
            case 18038782:
            case 18038783:
                if (resultCode == RESULT_OK){
                    Intent intent = getIntent();
                    // A missing CyFragmentTarget extra gives null, and then nothing is added.
                    Class cls = (Class) intent.getSerializableExtra("CyFragmentTarget");
                    Bundle bundle = intent.getBundleExtra("CyFragmentData");
                    if (cls != null){
                        BaseSmartHomeFragment fragment = null;
                        try {
                            // Class.newInstance needs an accessible no-argument constructor;
                            // failures are only printed. Going through this class's addFragment
                            // means the SDK login runs again before the fragment appears.
                            fragment = (BaseSmartHomeFragment) cls.newInstance();
                            fragment.setPageHost(homeUi);
                            fragment.setArguments(bundle);
                            addFragment(fragment);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void addFragment(final BaseSmartHomeFragment fragment) {
        // Without a stored user there are no credentials to log in with, so the user goes to the
        // login screen and this activity closes without adding anything.
        final VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
        if (user == null){
            startActivityWithTransition(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // the callback is proxied so that it does not hold the activity
        loginUser(user, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onError(final int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toolbar is refreshed before any error handling, so the loading
                        // subtitle set in onSuccess does not stay on screen.
                        homeUi.refresh();
                        switch (code){
                            case 5101: // 账户不存在
                            case 5:
                                String tips = activity.getString(R.string.cy_tips_smarthome_account_no_exit);
                                // The placeholder index is taken before the replacement, so the
                                // red span starts where the phone number is inserted. For example,
                                // with a template "No account @ here", start is 11 and the span
                                // covers the phone's length from index 11.
                                int start = tips.indexOf('@');
                                final String phone = user.getPhone();
                                tips = tips.replace("@", phone);
                                SpannableString ss = new SpannableString(tips);
                                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                                ss.setSpan(fcs, start, start + phone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                AlertDialog dialog = homeUi.createDialogWithRes(null, activity.getString(R.string.cy_tips), ss, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE){
                                            // The stored password is passed through
                                            // CredentialEncoder.decode together with the account
                                            // before it is handed to the registration dialog.
                                            String password = CredentialEncoder.decode(user.getAccount(), user.getPwd());
                                            RegisterCySmartHomeDialogFragment.showRegister(activity, phone, password);
                                            dialog.dismiss();
                                        } else {
                                            dialog.dismiss();
                                            // The negative button dismisses the dialog and also
                                            // closes this activity.
                                            finish();
                                        }
                                    }
                                }, R.string.cy_cancel, R.string.to_setting);
                                // The dialog can only be left through its buttons, so one of the
                                // two branches above always runs.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            case 4: // 用户密码错误
                                // Same flow as the branch above, but the positive button opens the
                                // password-reset dialog with the phone number and the decoded
                                // password.
                                dialog = homeUi.createDialogWithRes(null, activity.getString(R.string.cy_tips), activity.getString(R.string.cy_tips_need_reset_password), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE){
                                            String phone = user.getPhone();
                                            String password = CredentialEncoder.decode(user.getAccount(), user.getPwd());
                                            RegisterCySmartHomeDialogFragment.showResetPassword(activity, phone, password);
                                            dialog.dismiss();
                                        } else {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }
                                }, R.string.cy_cancel, R.string.to_setting);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            default:
                                // Any other code is turned into text by ErrorMessages and shown as
                                // the title, and then the activity closes.
                                homeUi.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}), new int[0]);
                                finish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a loading subtitle while the fragment waits for onFinish.
                        homeUi.setSubtitleFlags(activity.getString(R.string.cy_loading), true, false);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeUi.refresh();
                        // Calling the superclass version skips the login check in this override,
                        // so adding the fragment does not start another login.
                        CySmartHomeActivity.super.addFragment(fragment);
                    }
                });
            }
        }));
    }

    /**
     * Lets other activities open this host on a given fragment; putFragmentExtras stores the
     * fragment's details in the intent before the transition starts.
     */
    public static void startWithFragment(BaseActivity activity, BaseSmartHomeFragment fragment){
        Intent intent = new Intent(activity, CySmartHomeActivity.class);
        putFragmentExtras(intent, fragment);
        activity.startActivityWithTransition(intent);
    }

    @Override
    public ToolbarController getToolbarController() {
        // The helper is built once and cached in homeUi, and later calls return the same instance.
        if(homeUi == null){
            homeUi = new SmartHomeUiHelper() {
                @Override
                public void setFragment(Fragment fragment) {
                    // Only when MainFragment is shown and the SDK reports a login does the QR-code
                    // item get set up, 100 ms later through postDelayed3.
                    if (fragment instanceof MainFragment && UserManager.isLogined()){
                        CySmartHomeActivity.this.postDelayed3(new Runnable() {
                            @Override
                            public void run() {
                                setPosition(2, 0);
                                setMenuItemRes(2, -1, R.drawable.cy_qr_code);
                                setClickListener(2, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserInfo info = UserManager.getCurrentUser();
                                        // Reads the SDK's current user at click time and passes
                                        // its mobile number and password to the QR-code fragment.
                                        SmartHomeAccountInfoQrCodeFragment.show(CySmartHomeActivity.this.activity, info.getMobile(), info.getPassword(), Integer.valueOf(1));
                                    }
                                });
                            }
                        }, 100);
                    }
                }

                @Override
                public void showFragment(int position, BaseSmartHomeFragment fragment) {
                    // Positions listed here open a dedicated activity that carries the fragment's
                    // extras. Any other position falls to the inherited behaviour and leaves
                    // intent null, so nothing is started below.
                    Intent intent = null;
                    switch (position){
                        case 1:
                            // Position 1 expects a Device under the "dev" argument;
                            // CyDeviceControlActivity.getControlClass picks the control activity
                            // to open for that device.
                            Device dev = (Device) fragment.getArguments().getSerializable("dev");
                            intent = new Intent(CySmartHomeActivity.this.activity, CyDeviceControlActivity.getControlClass(dev));
                            break;
                        case 3:
                            intent = new Intent(CySmartHomeActivity.this.activity, CyAddHostActivity.class);
                            break;
                        case 4:
                            intent = new Intent(CySmartHomeActivity.this.activity, CyAddDeviceActivity.class);
                            break;
                        case 8:
                            intent = new Intent(CySmartHomeActivity.this.activity, CySceneControlActivity.class);
                            break;
                        case 9:
                            intent = new Intent(CySmartHomeActivity.this.activity, CyMessageActivity.class);
                            break;
                        case 16:
                            intent = new Intent(CySmartHomeActivity.this.activity, CyHealthActivity.class);
                            break;
                        case 17:
                            intent = new Intent(CySmartHomeActivity.this.activity, CyHomeSecurityActivity.class);
                            break;
                        default:
                            super.showFragment(position, fragment);
                    }
                    if (intent != null){
                        BaseCySmartHomeActivity.putFragmentExtras(intent, fragment);
                        CySmartHomeActivity.this.startActivityWithTransition(intent);
                    }
                }
            };
        }
        return homeUi;
    }
}
