/*
 * Hosts the smart-home screens: a base activity that sets up a toolbar and a fragment container,
 * then stacks BaseSmartHomeFragment pages into it, chosen from intent extras or from a
 * notification's action. The inner SmartHomeUiHelper is the ToolbarController given to those
 * pages. Through it they set the toolbar buttons, show and dismiss a progress dialog held in the
 * shared progressDialog field, show toasts and push more pages. homeUi is filled by
 * loadViewAndDataAfterOnCreate or getToolbarController, and loginUser's dialog path needs it set.
 * loginUser checks the stored phone number, restarts the SDK when the account changes and posts
 * the SDK login after a short delay.
 */
package com.velleza.smartrobot.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MessageListFragment;
import com.velleza.smarthome.cylife.ui.fragments.NewDeviceFoundMsgListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.codec.credential.CredentialEncoder;
import com.widget.toast.ToastBuilder;

public abstract class BaseCySmartHomeActivity extends BaseActivity implements ToolbarController.ToolbarControllerGetter {

    /**
     * Toolbar bridge shared with the hosted pages; it is null until getToolbarController creates
     * it, and the ripple listeners and loginUser's dialog read it.
     */
    protected ToolbarController homeUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the message list that matches a notification's action. When no user is logged in it
     * finishes the activity and returns false; otherwise it returns true, even when no page was
     * shown.
     */
    protected boolean handleNotificationIntent() {

        if(!UserManager.isLogined()) {

            finish();
            return false;
        }
        Intent intent = getIntent();
        // Only intents flagged as coming from a notification are routed; any other intent leaves
        // the fragment stack untouched.
        boolean isMsg = intent.getBooleanExtra("Cy_IsFromNotification", false);

        BaseSmartHomeFragment fragment = null;
        if(isMsg) {

            String action = intent.getAction();

            switch (action) {
                case "com.quavarel.mobile.Action_Common_Message":
                    fragment = new MessageListFragment();
                    break;

                case "com.quavarel.mobile.Action_Security_Message":
                    fragment = new SecurityListFragment();
                    break;

                // SOS messages map to no page, so fragment stays null and nothing is added.
                case "com.quavarel.mobile.Action_SOS_Message":
                    break;
                case "com.quavarel.mobile.Action_NewDevice_Message":
                    fragment = new NewDeviceFoundMsgListFragment();
                    break;

            }

            if(fragment != null) {
                // The whole extras bundle is passed on, so the list page receives the
                // notification's data.
                fragment.setArguments(intent.getExtras());
                addFragment(fragment);
            }
        }

        return true;
    }

    @Override
    protected void goToMainActivity() {

            Intent mainIntent = new Intent(this, CySmartHomeActivity.class);
            mainIntent.putExtra("key_home_action", 1);
            startActivityWithTransition(mainIntent);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cy_smarthome);

        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        homeUi = getToolbarController();
        homeUi.setActivity(this);

        // The right button starts as a 28 dp square add icon; SmartHomeUiHelper.setMenuItem
        // resizes it later when a page puts text there.
        rightButton.setBackgroundResource(R.drawable.icon_add);
        ViewGroup.LayoutParams params = rightButton.getLayoutParams();
        params.width = DensityUtils.dpToPx(activity, 28.0F);
        params.height = params.width;

        // A tap is forwarded only when the ripple finishes, to whatever listener the current page
        // registered at slot 0; the right side below uses slot 2. With no listener registered, the
        // tap does nothing.
        leftRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                View.OnClickListener click = homeUi.getClickListener(0);
                if (click != null) {
                    click.onClick(rippleView);
                }
            }
        });

        rightRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                View.OnClickListener click = homeUi.getClickListener(2);
                if (click != null) {
                    click.onClick(rippleView);
                }
            }
        });

        Intent intent = getIntent();
        // A page can be launched into this activity by its class. putFragmentExtras writes these
        // two extras; here the class is built with its no-argument constructor and given the
        // stored arguments.
        Class<? extends BaseSmartHomeFragment> fragmentClass = (Class<? extends BaseSmartHomeFragment>) intent.getSerializableExtra("CyFragmentTarget");
        Bundle fragmentData = intent.getBundleExtra("CyFragmentData");
        if (fragmentClass != null) {

            try {

                BaseSmartHomeFragment fragment = fragmentClass.newInstance();
                // The host is wired before the page is added, so the page already has homeUi for
                // its toolbar calls.
                fragment.setPageHost(homeUi);
                fragment.setArguments(fragmentData);

                addFragment(fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the page on top of the container and records it on the back stack, so back returns to
     * the previous page; AndroidUtils.commitTransaction performs the commit.
     */
    protected void addFragment(BaseSmartHomeFragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.mfragment_container, fragment).addToBackStack(null);

            AndroidUtils.commitTransaction(ft, fm);
        }
    }

    /**
     * Counterpart of the extras read in loadViewAndDataAfterOnCreate: it stores the page's
     * arguments and its class (Class is Serializable), so a new activity can rebuild the same
     * page.
     */
    public static void putFragmentExtras(Intent intent, BaseSmartHomeFragment fragment) {
        intent.putExtra("CyFragmentData", fragment.getArguments());
        intent.putExtra("CyFragmentTarget", fragment.getClass());
    }

    /**
     * After the superclass handles back, the page now on top of the container gets
     * onHiddenChanged(false), because pages added over it never hid it through a transaction. When
     * no page remains, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
        if (f != null) {
            f.onHiddenChanged(false);
        } else {
            finish();
        }
    }

    @Override
    public ToolbarController getToolbarController() {
        // Created lazily, so a page that asks before the layout is built still gets the one shared
        // instance.
        if(homeUi == null) {
            homeUi = new SmartHomeUiHelper();
        }

        return homeUi;
    }

    /**
     * The one dialog used by setSubtitleFlags and refresh; showing a new one first dismisses the
     * old, so at most one is tracked.
     */
    Dialog progressDialog = null;

    /**
     * ToolbarController bound to this activity's toolbar views. Position 0 is the left item, 2 is
     * the right item, and 1 is accepted but ignored.
     */
    protected class SmartHomeUiHelper extends ToolbarController {

        @Override
        public void setTitle(CharSequence value) {
            toolbarTitle.setText(value);
        }

        @Override
        public void setMenuItem(int position, CharSequence value, Drawable background) {
            switch (position) {
                case 0:
                    leftButton.setText(value);
                    leftButton.setBackgroundDrawable(background);
                    break;
                case 1:
                    break;
                case 2:
                    rightButton.setText(value);
                    rightButton.setBackgroundDrawable(background);

                    // An icon-only item gets a 28 dp square and a text-only item wraps its
                    // content; when both or neither are given, the previous size is kept.
                    if (TextUtils.isEmpty(value) && background != null) {
                        ViewGroup.LayoutParams params = rightButton.getLayoutParams();
                        params.width = DensityUtils.dpToPx(activity, 28.0F);
                        params.height = params.width;
                    } else if (background == null && !TextUtils.isEmpty(value)) {
                        ViewGroup.LayoutParams params = rightButton.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    break;
            }
        }

        @Override
        public void setPosition(int position, int visibility) {
            switch (position) {
                case 0:
                    leftRippleView.setVisibility(visibility);
                    break;
                case 1:
                    break;
                case 2:
                    rightRippleView.setVisibility(visibility);
                    // At position 2 both the ripple wrapper and the button itself change
                    // visibility.
                    rightButton.setVisibility(visibility);
                    break;
            }
        }

        @Override
        public void setSubtitleFlags(CharSequence msg, boolean cancelable, boolean canceledOnTouchOutside) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // No dialog is shown for a finishing or destroyed activity, whose window can no longer
            // host one. isDestroyed exists only from API 17, so older versions check isFinishing
            // alone.
            if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                if (TextUtils.isEmpty(msg)) {
                    progressDialog = new Dialog(activity) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setContentView(R.layout.layout_progress_dialog);
                        }
                    };

                } else {
                    ProgressDialog progressDialogC = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
                    progressDialogC.setMessage(msg);
                    progressDialog = progressDialogC;
                }
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                progressDialog.show();
            }
        }

        @Override
        public void refresh() {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            progressDialog = null;
        }

        @Override
        public void setTitleArgs(CharSequence msg, int... pos) {

            if (!TextUtils.isEmpty(msg)) {
                ToastBuilder b = ToastUtils.makeCenteredToast(activity, msg);
                int duration = 0;
                if (pos != null && pos.length > 0) {
                    duration = pos[0];
                }
                b.setDuration(duration);
                b.show();
            }

        }

        @Override
        public void showFragment(int position, BaseSmartHomeFragment fragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.mfragment_container, fragment).addToBackStack(null);

                // After the state has been saved a plain commit throws, so state loss is allowed
                // then; otherwise a normal commit is used.
                boolean locked = fm.isStateSaved();
                if (locked) {
                    ft.commitAllowingStateLoss();
                } else {
                    ft.commit();
                }

            }
        }
    }

    /**
     * Logs the user into the SDK. A null user finishes the activity, and an empty phone number
     * shows a blocking dialog that always ends the activity. Otherwise the login runs on the main
     * thread 300 ms later, reporting to statusCallback.
     */
    protected void loginUser(final VellezaUser user, StatusCallback statusCallback) {
        if(user == null) {
            finish();
            return;
        }

        final String loginName = user.getPhone();

            // another account was logged in to the SDK before: restart it
            String oldLoginName = UserManager.getCurrentUser().getMobile();
            if(oldLoginName != null && !oldLoginName.equals(loginName) ) {
                SdkManager.restart();
            }

        // The stored password is decoded together with the account value before it is sent to
        // login.
        final String passwd = CredentialEncoder.decode(user.getAccount(), user.getPwd());

        final StatusCallback callback = statusCallback;



        if(TextUtils.isEmpty(loginName)) {

            // '@' in the tip marks where the path to the settings is inserted
            String tips = getString(R.string.cy_tips_smarthome_no_phone);
            // index is taken before the replacement, so the inserted path starts exactly there.
            // For example, with '@' at 10 and a 25-character path, characters 10 to 34 turn red.
            int index = tips.indexOf('@');

            String toSettingTips = String.format("%s -> %s ->%s", getString(R.string.my), getString(R.string.personal_info), getString(R.string.phone_number));
            tips = tips.replace("@", toSettingTips);

            SpannableString span = new SpannableString(tips);
            span.setSpan(new ForegroundColorSpan(0xffff0000), index, index + toSettingTips.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            AlertDialog alert = homeUi.createDialogWithRes(null,
                    getString(R.string.cy_tips), span, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button dismisses the dialog and finishes this activity; only
                            // the positive button also opens the user-info screen.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                startActivityWithTransition(new Intent(activity, UpdateUserInfoActivity.class));
                            }
                            dialog.dismiss();
                            finish();
                        }
                    }, new int[]{R.string.cy_cancel, R.string.to_setting});

            // Back and outside touches cannot close the dialog, so one of its buttons must be
            // pressed.
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
            return;
        }


        // The SDK login call is posted to the main looper and runs there 300 ms after loginUser
        // returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UserManager.login(loginName, passwd, callback);
            }
        }, 300L);
    }
}
