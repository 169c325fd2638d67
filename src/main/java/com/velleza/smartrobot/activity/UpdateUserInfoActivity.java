/*
 * Shows and edits the signed-in user's profile: account, nickname, sex, birthday and phone. Values
 * are loaded from the saved current user. Sex and birthday are picked in dialogs opened when their
 * ripple rows finish, and the picks are held in userInfoValues rather than read back from the text
 * views. Saving checks the phone, throttles the button, posts every field, and on success copies
 * the values into the saved user. A changed phone number also restarts the SDK manager.
 */
package com.velleza.smartrobot.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.quavarel.mobile.sdk.SdkManager;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.UserAccountLogoutDialogFragment;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.DataPickerDialog;
import com.velleza.smartrobot.view.DateTimePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;

/***
 * 修改个人资料界面
 */
public class UpdateUserInfoActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {
    private TextView accountText;
    private EditText nicknameInput;
    private TextView sexText;
    private TextView birthdayText;
    private EditText phoneInput;
    /**
     * Display labels from the sex string array. Index 0 pairs with the stored value male and index
     * 1 with female.
     */
    String[] sexOptions = null;
    private RippleView nicknameRipple;
    private RippleView sexRipple;
    private RippleView birthdayRipple;
    private RippleView phoneRipple;
    private VellezaUser user;
    /**
     * Screen height minus the system status bar height in pixels, set on load.
     */
    private int contentHeight;
    /**
     * Holds the values sent to the server: the birthday as yyyy-MM-dd text and the sex as male or
     * female. Both are seeded from the saved user and replaced by the pickers.
     */
    private String[] userInfoValues = new String[]{"", ""};    //生日,性别
    TextView currentPicker = null;

    public UpdateUserInfoActivity() {
        // The activity helper is replaced before any lifecycle call. On load, the save button and
        // a logout button are passed to its handleEvent.
        activityHelper = new UserInfoHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.personal_info);
    }

    /**
     * 保存修改后的资料
     *
     * @param v 当前view
     */
    @Override
    public void onButtonClick(final View v) {
        final String nickname = nicknameInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        // The phone is required and must be at least nine characters, all digits, so 12345678
        // fails and 123456789 passes. The nickname is not checked.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showCenteredToast(activity, String.format(getString(R.string.tips_not_be_null), getString(R.string.phone_number)));
            return;
        }
        if (!TextUtils.isEmpty(phone) && !phone.matches("[0-9]{9,}")) {
            ToastUtils.showCenteredToast(activity, R.string.tips_invalid_phone_format);
            return;
        }
        // The throttle is taken only after validation, so a rejected form never leaves the button
        // locked.
        final RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
        if (requestThrottle != null) {
            if (requestThrottle.isRapidRepeat()) {
                return;
            } else {
                requestThrottle.locked = true;
            }
        }

        helper.execute(Api.UpdateUserInfo, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class typeOfT, HttpCallback handler) {
                handler.init(false, String.class);
                // Address and contact person are sent empty. Account and nickname go through
                // escapeValue, while the phone holds only digits by this point.
                String requestBody = String.format("{'LoginName':'%s','Username':'%s','Address':'%s','Phone':'%s','ContactPerson':'%s','Sex':'%s','Birthday':'%s'}",
                        escapeValue(user.getAccount()), escapeValue(nickname), "", phone , "", userInfoValues[1], userInfoValues[0]);
                return manager.request(api.name(), false, requestBody, typeOfT, handler);
            }

            @Override
            public boolean isSuccess(Object s) {
                // A reply whose text is empty also counts as a failure.
                return super.isSuccess(s) && !TextUtils.isEmpty(s.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The lock is released on error as well as on result, so saving can be retried.
                requestThrottle.locked = false;
                ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
            }

            @Override
            public void onResult(Object s, boolean isCorrect) {
                requestThrottle.locked = false;
                if (isCorrect) {
                    user.setNickName(nickname);
                    // The stored phone is compared before it is overwritten; only an actual change
                    // restarts the SDK manager.
                    if (!user.getPhone().equals(phone)) {
                        SdkManager.restart();
                    }
                    user.setPhone(phone);
                    user.setSex(userInfoValues[1]);
                    user.setBirthday(userInfoValues[0]);
                    // The saved user is updated only after the server accepts the change, so the
                    // local profile and server values stay together.
                    VellezaConfig.saveConfig(VellezaConfig.Config.CurUser, user);
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_successed);
                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
                }
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_user_info);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        ScrollView scrollView = (ScrollView) ((ViewGroup) getContentView()).getChildAt(1);
        activityHelper.handleEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, findViewById(R.id.btn_save));
        accountText = (TextView) ViewUtils.findView(this, R.id.tv_user_name);
        nicknameInput = (EditText) ViewUtils.findView(this, R.id.tv_nickname);
        sexText = (TextView) ViewUtils.findView(this, R.id.tv_sex);
        birthdayText = (TextView) ViewUtils.findView(this, R.id.tv_brithday);
        phoneInput = (EditText) ViewUtils.findView(this, R.id.tv_phone);
        nicknameRipple = (RippleView) ViewUtils.findView(this, R.id.rv_nickname);
        sexRipple = (RippleView) ViewUtils.findView(this, R.id.rv_sex);
        birthdayRipple = (RippleView) ViewUtils.findView(this, R.id.rv_brithday);
        phoneRipple = (RippleView) ViewUtils.findView(this, R.id.rv_phone);

        // For example, a 1920px screen with a 72px status bar gives 1848.
        contentHeight = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenHeight, Integer.class)
                - getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));

        nicknameRipple.setOnRippleCompleteListener(this);
        sexRipple.setOnRippleCompleteListener(this);
        birthdayRipple.setOnRippleCompleteListener(this);
        phoneRipple.setOnRippleCompleteListener(this);

        user = (VellezaUser) VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);

        // The phone field is editable only when the user's country code is 0.
        phoneInput.setEnabled(user.getCountryCode() == 0);

        accountText.setText(user.getAccount());
        nicknameInput.setText(user.getNickName());
        // Each input carries its display label as a tag.
        nicknameInput.setTag(getString(R.string.nickname));
        birthdayText.setText(user.getBirthday());
        phoneInput.setText(user.getPhone());
        phoneInput.setTag(getString(R.string.phone_number));

        sexOptions = getResources().getStringArray(R.array.sex);

        if (!TextUtils.isEmpty(user.getSex())) {
            // Any stored sex other than female, ignoring case, shows the first label; an empty
            // value leaves the text as the layout set it.
            sexText.setText("female".equalsIgnoreCase(user.getSex()) ? sexOptions[1] : sexOptions[0]);
        }

        userInfoValues[0] = user.getBirthday();
        userInfoValues[1] = user.getSex();

        activityHelper.handleEvent(1, UserAccountLogoutDialogFragment.createLogoutButton(this));
    }

    private static String escapeValue(String value) {
        // Backslashes are doubled first and single quotes escaped afterwards, so the added escapes
        // are not doubled again. For example, it's becomes it\'s and a\b becomes a\\b; null stays
        // null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        Dialog dialog = null;
        // Only the sex and birthday rows open a picker; other rows leave dialog null and nothing
        // is shown.
        switch (rippleView.getId()) {
            case R.id.rv_sex:
                currentPicker = null;
                // The first label is preselected unless the stored sex is exactly female.
                dialog = new DataPickerDialog.Builder(activity).setData(Arrays.asList(sexOptions))
                        .setSelection("female".equals(user.getSex()) ? 1 : 0)
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                            @Override
                            public void onDataSelected(int position) {
                                // Position 0 stores male and any other position stores female,
                                // which is the value sent on save.
                                userInfoValues[1] = position == 0? "male": "female";
                                sexText.setText(sexOptions[position]);
                            }
                        }).create();
                break;

            case R.id.rv_brithday:
                currentPicker = null;
                //初始化时间控件
                Calendar calendar1 = Calendar.getInstance();
                // Calendar months are zero-based, hence the +1. Today's date becomes the latest
                // day the picker allows.
                int yearEnd = calendar1.get(Calendar.YEAR);
                int monthEnd = calendar1.get(Calendar.MONTH) + 1;
                int dayEnd = calendar1.get(Calendar.DAY_OF_MONTH);

                final DateTimePickerDialog picker = new DateTimePickerDialog(activity, R.style.Theme_Light_NoTitle_Dialog);
                picker.mDateTimePicker.setShowTime(false).setShowDate(true);
                picker.mDateTimePicker.date.setYearEnd(yearEnd);
                picker.mDateTimePicker.setMaxDay(dayEnd).setMaxMonth(monthEnd).setMaxYear(yearEnd);
                // The current birthday text seeds the picker only when it parses as yyyy-MM-dd;
                // otherwise the picker keeps its own starting date.
                Date d = DateUtil.parse("yyyy-MM-dd", birthdayText.getText().toString());
                if (d != null) {
                    picker.mDateTimePicker.setDate(d);
                }
                picker.setTitle(R.string.setting_birthday);
                picker.setCancelable(true);
                picker.setCanceledOnTouchOutside(true);
                picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing by cancel or an outside touch leaves the birthday unchanged;
                        // only a finished pick stores and shows the formatted date.
                        if (picker.isClickFinished) {
                            userInfoValues[0] = DateUtil.format("yyyy-MM-dd", picker.mDateTimePicker.getCurDate());
                            birthdayText.setText(userInfoValues[0]);
                        }
                    }
                });
                dialog = picker;
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }
}
