/*
 * Lets the user choose how long and how many times a temporary smart-lock password stays valid,
 * then sets it in one of two ways. The generate button reads the three wheel pickers. For a lock
 * with product code 2001 when MultipleHubApi.isProvider3() holds, it opens the nested password
 * dialog, which hands the typed passwords back through onActivityResult to
 * lock.setTemporaryPassword with the duration in seconds. Otherwise a random six-digit password is
 * sent from a background task through SecurityBiz.setLockTempPassword with the duration in
 * minutes. PickerItem turns each wheel entry into a minute count and a display label, and results
 * are reported through pageHost.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;

import java.security.SecureRandom;
import java.util.Arrays;

public class SetSmartLockTemporaryPasswordFragment extends BaseSmartHomeFragment implements WheelPicker.OnItemSelectedListener {
    private WheelPicker hourPicker, minutePicker, timesPicker;
    private Button generateButton;
    /**
     * Read from the "Lock" argument in onCreateView, so the fragment must be created with a
     * serializable SmartLock under that key.
     */
    private SmartLock lock;
    /**
     * Set once in onCreateView. It chooses the dialog path over the random-password path, and it
     * makes the use-count entry 255 display as permanent validity.
     */
    private boolean permanentAllowed;

    /**
     * Restores the toolbar title and position each time the fragment becomes visible again;
     * nothing happens while pageHost is unset.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_setting_temporary_password);
            pageHost.setPosition(2, 8);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lock = (SmartLock) getArguments().getSerializable("Lock");
        // PickerItem.toString reads this flag, so it must be set before the wheels show their
        // items.
        permanentAllowed = lock.getProductCode() == 2001 && MultipleHubApi.isProvider3();
        rootView = inflater.inflate(R.layout.cy_fragment_set_smartlock_temporary_password, null);
        this.hourPicker = (WheelPicker) rootView.findViewById(R.id.wheel_day_hour);
        this.minutePicker = (WheelPicker) rootView.findViewById(R.id.wheel_min);
        this.timesPicker = (WheelPicker) rootView.findViewById(R.id.wheel_times);
        this.generateButton = (Button) rootView.findViewById(R.id.btn_generate_temp_password);

        // Hour-wheel entries use unit 1 for hours and unit 2 for days, so (2, 7) counts 7 * 24 *
        // 60 = 10080 minutes. The first entry (1, 0) yields 0 minutes because PickerItem computes
        // minutes only for positive values, which lets the user set a duration from the minute
        // wheel alone.
        final PickerItem[] hourItems = new PickerItem[]{
                new PickerItem(1, (short) 0), new PickerItem(1, (short) 1), new PickerItem(1, (short) 3), new PickerItem(1, (short) 5), new PickerItem(1, (short) 10),
                new PickerItem(2, (short) 1), new PickerItem(2, (short) 2), new PickerItem(2, (short) 3), new PickerItem(2, (short) 7),
        };
        // The minute wheel offers 0 to 59 with unit 0; entry 0 also counts as 0 minutes.
        final PickerItem[] minuteItems = new PickerItem[60];
        for (int i = 0; i < minuteItems.length; i++) {
            minuteItems[i] = new PickerItem(0, (short) i);
        }
        this.hourPicker.setData(Arrays.asList(hourItems));
        this.hourPicker.setOnItemSelectedListener(this);

        this.minutePicker.setData(Arrays.asList(minuteItems));
        this.minutePicker.setOnItemSelectedListener(this);

        // Use-count entries carry unit 3, for which PickerItem computes no minutes; only value is
        // used. The entry 255 is labelled as permanent when permanentAllowed is set.
        final PickerItem[] timesItems = new PickerItem[]{
                new PickerItem(3, (short) 1), new PickerItem(3, (short) 2), new PickerItem(3, (short) 3), new PickerItem(3, (short) 5), new PickerItem(3, (short) 10), new PickerItem(3, (short) 20),
                new PickerItem(3, (short) 50), new PickerItem(3, (short) 100), new PickerItem(3, (short) 255)
        };
        this.timesPicker.setData(Arrays.asList(timesItems));
        this.timesPicker.setOnItemSelectedListener(this);

        this.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker positions index the same arrays that were handed to setData, so each
                // selection maps straight back to its PickerItem.
                PickerItem hour = hourItems[SetSmartLockTemporaryPasswordFragment.this.hourPicker.getCurrentItemPosition()];
                PickerItem min = minuteItems[SetSmartLockTemporaryPasswordFragment.this.minutePicker.getCurrentItemPosition()];
                PickerItem times = timesItems[SetSmartLockTemporaryPasswordFragment.this.timesPicker.getCurrentItemPosition()];
                // Total validity is the sum of both wheels. For example, 3 hours plus 15 minutes
                // gives 180 + 15 = 195. A total of zero means no duration was chosen, so only a
                // tip is shown.
                if (hour.minutes + min.minutes == 0) {
                    pageHost.setTitleResArgs(R.string.cy_tips_select_effective_time);
                    return;
                }

                if (permanentAllowed) {
                    // The dialog gets this fragment as its target and request code 0x11011, which
                    // onActivityResult checks before handling the result. Type 2 switches the
                    // dialog's texts to temporary-password wording.
                    SmartLockSetPasswordDialogFragment.showPasswordDialog(SetSmartLockTemporaryPasswordFragment.this, 0x11011, 2);
                } else {
                    // Builds a six-digit numeric string. The first digit is drawn from 1 to 9, so
                    // the code never starts with 0, and the other five are drawn from 0 to 9.
                    // Adding an int to the String appends its decimal digit.
                    String password = "";
                    SecureRandom random = new SecureRandom();
                    for (int i = 0; i < 6; i++) {
                        password += i == 0 ? 1 + random.nextInt(9) : random.nextInt(10);
                    }
                    // On this path the duration is sent in minutes, and the use count is
                    // times.value widened from short. The callback is wrapped through
                    // InnerClassHelper with this fragment before it is handed over.
                    submitTempPassword(lock, hour.minutes + min.minutes, times.value, password,
                            InnerClassHelper.createProxyInnerClassInstance(SetSmartLockTemporaryPasswordFragment.this, new StatusCallback() {
                        // submitTempPassword fires onSuccess before the request is sent, so here
                        // it only opens the loading indicator.
                        @Override
                        public void onSuccess() {
                            // Every callback posts its UI work to mainHandler, because
                            // submitTempPassword calls them from inside the Runnable given to
                            // ThreadUtils.runInBackground.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(activity.getString(R.string.cy_submitting));
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, String message) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    // Shows the SDK text mapped from the error code; the message
                                    // argument is not used on this path.
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(code));
                                }
                            });
                        }

                        // Reached only when the request succeeded. It closes the loading indicator
                        // opened in onSuccess and shows a success tip.
                        @Override
                        public void onFinish() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                }
                            });
                        }
                    }));
                }
            }
        });
        return rootView;
    }

    /**
     * Runs the request inside a Runnable given to ThreadUtils.runInBackground and reports through
     * the callback in a fixed order: onSuccess first as a start signal, then one of onError or
     * onFinish. A null callback simply suppresses the reports.
     */
    private void submitTempPassword(final DumbDevice device, final int minutes, final int times, final String password, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult result = SecurityBiz.setLockTempPassword(device, minutes, times, password);
                // A network failure is reported with the SDK's network-error string instead of
                // result.message. Other failures pass the server code and message through
                // unchanged.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(com.quavarel.mobile.sdk.R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the dialog's result: request code 0x11011, RESULT_OK and a non-null Intent.
        // SmartLockSetPasswordDialogFragment.onClick delivers it by calling this method directly.
        if (requestCode == 0x11011 && resultCode == Activity.RESULT_OK && data != null) {
            // "Password" is the door-lock password from the dialog's first field, and "Password1"
            // is the new temporary password.
            String password = data.getStringExtra("Password");
            String password1 = data.getStringExtra("Password1");
            // Selections are read back from the pickers' data lists, which hold the same
            // PickerItem arrays set in onCreateView.
            PickerItem hour = (PickerItem) hourPicker.getData().get(hourPicker.getCurrentItemPosition());
            PickerItem min = (PickerItem) minutePicker.getData().get(minutePicker.getCurrentItemPosition());
            PickerItem times = (PickerItem) timesPicker.getData().get(timesPicker.getCurrentItemPosition());
            // This path passes the duration in seconds. For example, 1 day plus 30 minutes gives
            // (1440 + 30) * 60 = 88200.
            lock.setTemporaryPassword(password, password1, times.value, (hour.minutes + min.minutes) * 60,
                    InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                // Shows progress in the toolbar subtitle, unlike the loading indicator used on the
                // random-password path.
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // Prefers the message from the lock call and falls back to the text
                            // mapped from the code when the message is null or empty.
                            pageHost.setTitleArgs(TextUtils.isEmpty(message) ? ErrorMessages.getMessage(code) : message);
                        }
                    });
                }


                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After success the toolbar is refreshed and the page is closed by
                            // simulating a back press.
                            pageHost.refresh();
                            activity.onBackPressed();
                        }
                    });
                }
            }));
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
    }

    /**
     * Dialog that collects the current door-lock password and a new password typed twice. On
     * confirm it validates the inputs and passes them to its target fragment as an Intent with
     * "Password" and "Password1" extras.
     */
    public static class SmartLockSetPasswordDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {
        private TextView titleView, newPasswordHint, newPasswordAgainHint;
        private EditText passwordInput, newPasswordInput, newPasswordAgainInput;
        /**
         * Set in onAttach and used for strings and the input method service. onCreateView depends
         * on it, and it is ready by then because onAttach runs earlier in the fragment lifecycle.
         */
        Activity activity;
        private ToolbarController toaster;
        /**
         * The default 1 keeps the generic password texts. onCreate overwrites it from the
         * "PasswordType" argument, and 2 selects temporary-password wording.
         */
        int passwordType = 1;

        /**
         * Arguments and target are set before show(). The request code given here comes back
         * through getTargetRequestCode() when the result is delivered.
         */
        public static void showPasswordDialog(Fragment fragment, int requestCode, int passwordType) {
            SmartLockSetPasswordDialogFragment dialogFragment = new SmartLockSetPasswordDialogFragment();
            dialogFragment.setTargetFragment(fragment, requestCode);
            Bundle bundle = new Bundle();
            bundle.putInt("PasswordType", passwordType);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragment.getFragmentManager(), "SmartLockSetPasswordDialogFragment");
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (Activity) context;
            // The host Activity must implement ToolbarController.ToolbarControllerGetter, or this
            // cast throws. The controller is used to show validation tips.
            toaster = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires the Bundle set by showPasswordDialog.
            passwordType = getArguments().getInt("PasswordType");
        }

        @Override
        public void onStart() {
            super.onStart();
            // The window is adjusted in onStart, once getDialog() has one: half dimming behind the
            // dialog, full screen width and a transparent window background.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = .5f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(lp);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.cy_fragment_smartlock_set_password_dialog, null);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.newPasswordHint = (TextView) view.findViewById(R.id.tv_hint_new_password);
            this.newPasswordAgainHint = (TextView) view.findViewById(R.id.tv_hint_new_password_again);
            this.passwordInput = (EditText) view.findViewById(R.id.et_password);
            this.newPasswordInput = (EditText) view.findViewById(R.id.et_new_password);
            this.newPasswordAgainInput = (EditText) view.findViewById(R.id.et_new_password_again);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_confirm).setOnClickListener(this);
            if (passwordType == 2) {
                titleView.setText(R.string.cy_setting_temporary_password);
                newPasswordHint.setText(R.string.cy_hint_input_temp_password);
                newPasswordAgainHint.setText(R.string.cy_hint_input_temp_password_again);
            }

            // Tapping anywhere on the dialog's root view hides the soft keyboard.
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            return view;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_cancel) {
                dismissAllowingStateLoss();
            } else if (i == R.id.btn_confirm) {
                String password = passwordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String newPasswordAgain = newPasswordAgainInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    toaster.setTitleResArgs(R.string.cy_tips_must_input_door_lock_password);
                    return;
                } else if (!newPassword.equals(newPasswordAgain)) {
                    // The format string receives the word for the kind of password: temporary for
                    // type 2, otherwise the plain password.
                    toaster.setTitleArgs(String.format(activity.getString(R.string.cy_tips_format_two_password_different), activity.getString(passwordType == 2
                            ? R.string.cy_temporary_password : R.string.cy_password)));
                    return;
                } else if (TextUtils.isEmpty(newPassword)) {
                    toaster.setTitleResArgs(R.string.cy_pwd_can_not_empty);
                    return;
                }
                // The result goes straight to the target fragment's onActivityResult. With no
                // target the input is dropped, but the dialog still closes.
                Fragment target = getTargetFragment();
                if (target != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Password", password);
                    intent.putExtra("Password1", newPassword);
                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Wheel entry whose unit is 0 for minutes, 1 for hours, 2 for days or 3 for a use count. The
     * constructor derives minutes once, so (1, 5) gives 300, and minutes stays 0 for value 0 or
     * unit 3. As an inner class it reads activity and permanentAllowed to build the wheel label in
     * toString.
     */
    private class PickerItem {
        int unit;
        short value;
        int minutes;

        public PickerItem(int unit, short value) {
            this.unit = unit;
            this.value = value;
            if (value > 0) {
                switch (unit) {
                    case 0: // min
                        minutes = value;
                        break;
                    case 1: // hour
                        minutes = value * 60;
                        break;
                    case 2: // day
                        minutes = value * 24 * 60;
                        break;
                }
            }
        }

        @Override
        public String toString() {
            switch (unit) {
                case 0: //min
                    return String.format(activity.getString(R.string.cy_format_min), value);
                case 1: // hour
                    return String.format(activity.getString(R.string.cy_format_hour), value);
                case 2: // day
                    return String.format(activity.getString(R.string.cy_format_day), value);
                case 3: // times
                    // Only the 255 entry becomes permanent validity, and only when
                    // permanentAllowed is set; every other count uses the times format.
                    return permanentAllowed && value == 255 ? activity.getString(R.string.cy_permanent_validity) :
                            String.format(activity.getString(R.string.cy_format_times), value);
                default:
                    return "";
            }
        }
    }
}
