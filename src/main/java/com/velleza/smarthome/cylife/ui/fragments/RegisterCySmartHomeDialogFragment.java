/*
 * Finishes either a phone-number registration or a password reset with an SMS verification code.
 * The mode comes from the target request code that the two static show methods set. Each show
 * method adds a blank placeholder Fragment as the target, puts the phone and password into the
 * arguments, and shows the dialog, and onCreate reads them back. Asking for a code starts a
 * 60-second countdown that blocks repeat requests and calls UserManager.requestCode or
 * requestResetCode. The bind button then submits register or resetPassword with the typed code. On
 * success, the host activity's onActivityResult is invoked reflectively with RESULT_OK, and the
 * dialog is dismissed together with its placeholder. All feedback goes through the activity's
 * ToolbarController on the main-thread handler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DrawableUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RegisterCySmartHomeDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {
    View rootView;
    Activity activity;
    private TextView titleView;
    private Button bindButton;
    private Button getCodeButton;
    private Button closeButton;
    /**
     * Copied from the arguments in onCreate. Both values are passed unchanged to register or
     * resetPassword, and the typed code is the third argument.
     */
    String phoneNumber;String password;
    private TextView phoneView;
    private EditText codeEdit;
    private InputMethodManager inputMethodManager;
    /**
     * Built in onCreateView. primaryDrawable marks the get-code button as available, and
     * grayDrawable is used while the countdown runs.
     */
    Drawable primaryDrawable,grayDrawable;
    /**
     * Non-null only while a countdown runs. Its onFinish sets it back to null, which lets the user
     * request a code again.
     */
    CountDownTimer countDownTimer;
    /**
     * Copied from getTargetRequestCode in onCreate. 18038783 selects the reset-password mode, and
     * any other value, such as 18038782 from showRegister, selects registration.
     */
    private int requestCode;
    /**
     * Bound to the main looper, so callback results are applied to views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taken from the host in onAttach, so the host activity must implement
     * ToolbarController.ToolbarControllerGetter.
     */
    private ToolbarController toolbarController;
    /**
     * The dialog needs a target fragment to carry its request code. A blank Fragment is added to
     * mfragment_container for that purpose and is removed again in dismissAllowingStateLoss.
     */
    public static void showRegister(AppCompatActivity appCompatActivity, String phoneNumber, String password){
        RegisterCySmartHomeDialogFragment dialogFragment = new RegisterCySmartHomeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PhoneNumber",phoneNumber);
        bundle.putString("Password",password);
        Fragment targetFragment = new Fragment();
        String tag = "TempTargetFragment";
        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, targetFragment, tag).commitAllowingStateLoss();
        dialogFragment.setTargetFragment(targetFragment , 18038782);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(appCompatActivity.getSupportFragmentManager() , "RegisterCySmartHomeDialogFragment");
    }
    /**
     * Same as showRegister except for request code 18038783, which switches the title, button
     * text, code request and submit call to their reset-password versions.
     */
    public static void showResetPassword(AppCompatActivity appCompatActivity, String phoneNumber, String password){
        RegisterCySmartHomeDialogFragment dialogFragment = new RegisterCySmartHomeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PhoneNumber",phoneNumber);
        bundle.putString("Password",password);
        Fragment targetFragment = new Fragment();
        String tag = "TempTargetFragment";
        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, targetFragment, tag).commitAllowingStateLoss();
        dialogFragment.setTargetFragment(targetFragment , 18038783);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(appCompatActivity.getSupportFragmentManager() , "RegisterCySmartHomeDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the context is an Activity that also implements
        // ToolbarController.ToolbarControllerGetter.
        activity = (Activity) context;
        toolbarController = ((ToolbarController.ToolbarControllerGetter)activity).getToolbarController();
        toolbarController.setActivity(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        requestCode = getTargetRequestCode();
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the dialog was created through one of the show
        // methods. Otherwise these calls throw NullPointerException.
        phoneNumber = getArguments().getString("PhoneNumber");
        password = getArguments().getString("Password");
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Activity.onActivityResult is protected, so it is looked up reflectively and made
            // accessible for the success handlers. If the lookup fails, the field stays null.
            onActivityResultMethod = Activity.class.getDeclaredMethod("onActivityResult" ,int.class, int.class , Intent.class);
            onActivityResultMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is available by onStart. The window is dimmed to half, stretched to full width
        // and given a transparent background, so only the inflated layout is drawn.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.dimAmount = 0.5f;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setAttributes(p);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_register_cysmarthome_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        bindButton = (Button) rootView.findViewById(R.id.btn_bind);
        getCodeButton = (Button) rootView.findViewById(R.id.btn_get);
        closeButton = (Button) rootView.findViewById(R.id.btn_close_dialog);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        // In reset mode only the title and the submit button text change; the layout stays the
        // same.
        if(requestCode == 18038783){
            titleView.setText(R.string.cy_reset_password);
            bindButton.setText(R.string.cy_reset);
        }
        phoneView.setText(phoneNumber);
        bindButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Starts with the inactive background. afterTextChanged switches it once a code has been
        // typed.
        bindButton.setBackgroundResource(R.drawable.cy_btn_cancel_round_corner_selector);

        int primaryColor = activity.getResources().getColor(R.color.colorPrimary);
        int primaryDarkColor = activity.getResources().getColor(R.color.cy_colorPrimaryDark);
        // 5 dp converted to pixels, so a density of 3 gives a 15 px corner radius.
        float randius = activity.getResources().getDisplayMetrics().density * 5;
        // Each int[][] pairs a state set with its color: the pressed state uses the dark primary
        // color and the unpressed state uses the primary color.
        primaryDrawable = DrawableUtil.createShapeStateList(GradientDrawable.RECTANGLE, new float[]{0,randius,randius,0},
                new int[][]{new int[]{android.R.attr.state_pressed},new int[]{primaryDarkColor}},new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{primaryColor}});

        // Both states use the same light gray, so the button gives no press feedback while the
        // countdown runs.
        grayDrawable = DrawableUtil.createShapeStateList(GradientDrawable.RECTANGLE, new float[]{0,randius,randius,0},
                new int[][]{new int[]{android.R.attr.state_pressed},new int[]{activity.getResources().getColor(R.color.theme_light_gray)}},new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{activity.getResources().getColor(R.color.theme_light_gray)}});
        getCodeButton.setBackgroundDrawable(primaryDrawable);

        // Tapping the dialog background hides the soft keyboard. onDestroyView triggers this same
        // listener through performClick.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bind button is enabled, and its background switched, only when the field
                // holds at least one character.
                boolean enable = !TextUtils.isEmpty(s.toString());
                bindButton.setEnabled(enable);
                if(enable){
                    bindButton.setBackgroundResource(R.drawable.cy_btn_color_primary_round_corner_selector);
                }else{
                    bindButton.setBackgroundResource(R.drawable.cy_btn_cancel_round_corner_selector);
                }

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick from writing to getCodeButton after its view has been torn down.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Runs the root click listener so the soft keyboard is hidden before the view goes away.
        rootView.performClick();
        super.onDestroyView();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Removes the placeholder target added by the show method before the dialog itself is
        // dismissed.
        getFragmentManager().beginTransaction().remove(getTargetFragment()).commitAllowingStateLoss();
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_close_dialog){
            dismissAllowingStateLoss();
            // After dismissing, the host activity also handles a back press.
            activity.onBackPressed();
        }else if(id == R.id.btn_get && countDownTimer == null){ // none while the countdown runs
            // The gray background and the countdown start before the request is sent, so a second
            // tap during the request is already blocked by the null check above.
            getCodeButton.setBackgroundDrawable(grayDrawable);
            // Runs for 60000 ms with a tick every 1000 ms. Each tick shows the whole seconds left,
            // so 45300 ms shows 45.
            countDownTimer = new CountDownTimer(60000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setText(millisUntilFinished/1000+"");
                }

                @Override
                public void onFinish() {
                    getCodeButton.setText(R.string.cy_get);
                    getCodeButton.setBackgroundDrawable(primaryDrawable);
                    // Clearing the field reopens the btn_get branch for the next request.
                    countDownTimer=null;
                }
            };
            countDownTimer.start();

            // onSuccess shows a loading subtitle, onError refreshes the toolbar and shows the
            // failure text with its code, and onFinish shows the success text.
            StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbarController.setSubtitle(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                @Override
                public void onError(final int code, String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbarController.refresh();
                            // The failure text is joined to the raw error code with a colon, so
                            // code 7 appears as the text followed by ":7".
                            toolbarController.setTitleArgs(activity.getString(R.string.cy_tips_get_verification_code_failed)+":"+code, new int[0]);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbarController.refresh();
                            toolbarController.setTitleResArgs(R.string.cy_tips_get_verification_code_success, new int[0]);
                        }
                    });
                }
            });
            if(requestCode == 18038783){
                UserManager.requestResetCode(phoneNumber,statusCallback);
            }else{
                UserManager.requestCode(phoneNumber , statusCallback);
            }
        }else if(id == R.id.btn_bind){
            // Trimmed so that surrounding spaces typed with the code are not sent.
            final String code = codeEdit.getText().toString().trim();
            if(requestCode == 18038783){
                UserManager.resetPassword(phoneNumber , password ,code , InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int i, String s) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.refresh();
                                toolbarController.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.refresh();
                                toolbarController.setTitleArgs(activity.getString(R.string.cy_tips_operate_successed), new int[0]);
                                try {
                                    // Calls the host activity's onActivityResult with the target
                                    // request code, RESULT_OK and null data. Reflection errors are
                                    // only printed, and the dialog is dismissed in either case.
                                    onActivityResultMethod.invoke(activity , getTargetRequestCode() , Activity.RESULT_OK , null);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }));
            }else {
                UserManager.register(phoneNumber, password, code, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int i, String s) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.refresh();
                                // Two error codes are shown as the cy_bind_failed format filled
                                // with a specific reason string. Every other code falls back to
                                // the SDK's ErrorMessages text.
                                if (i == 5109) {
                                    toolbarController.setTitleArgs(String.format(activity.getString(R.string.cy_bind_failed), activity.getString(R.string.cy_error_bind_user_has_registered)), new int[0]);
                                } else if(i == 5106){
                                    toolbarController.setTitleArgs(String.format(activity.getString(R.string.cy_bind_failed), activity.getString(R.string.cy_error_bind_code_error)), new int[0]);
                                }else {
                                    toolbarController.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}), new int[0]);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarController.refresh();
                                toolbarController.setTitleArgs( activity.getString(R.string.cy_tips_bind_success), new int[0]);
                                try {
                                    // Delivers the same result as the reset branch, here carrying
                                    // the registration request code, such as 18038782 from
                                    // showRegister.
                                    onActivityResultMethod.invoke(activity, getTargetRequestCode(), Activity.RESULT_OK, null);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }));
            }
        }
    }
    /**
     * Set in onCreate and read by both success handlers. It stays null if the reflective lookup
     * failed.
     */
    private Method onActivityResultMethod = null;

}
