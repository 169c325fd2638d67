/*
 * Lets the signed-in user change the password. On load it reads the saved current user and decodes
 * the stored password, with the account as key. On save it checks the typed old password against
 * that value, validates the new one and posts the change. A RequestThrottle on the save button
 * blocks repeat taps and is unlocked on each early return, on error and on result. On success the
 * new password is encoded, written back into the saved user, and the screen closes.
 */
package com.velleza.smartrobot.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.codec.credential.CredentialEncoder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.StatedButton;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 修改密码
 *
 */
public class UpdatePasswordActivity extends BaseActivity {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * Holds the plain current password decoded on load; the trimmed old-password input must equal
     * it exactly.
     */
    private String oldPassword;
    private VellezaUser user;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.update_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 保存修改的密码
     *
     * @param v 当前view
     */
    @Override
    public void onButtonClick(View v) {
        String oldPwd;
        String newPwd;
        String confirmPwd;
        // Once the save button is locked here, each failed check below unlocks it again so the
        // user can correct the input and retry.
        RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
        if (requestThrottle != null) {
            if (requestThrottle.isRapidRepeat()) {
                return;
            } else {
                requestThrottle.locked = true;
            }
        }
        oldPwd = oldPasswordInput.getText().toString().trim();
        newPwd = newPasswordInput.getText().toString().trim();
        confirmPwd = confirmPasswordInput.getText().toString().trim();
        // Checks run in order and stop at the first failure: old password matches, new password
        // not empty, confirmation not empty, both equal, then length.
        if (!oldPwd.equals(oldPassword)) {
            showToastRes(R.string.tips_old_password_error);
            requestThrottle.locked = false;
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            showToastRes(R.string.tips_new_password_null);
            requestThrottle.locked = false;
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            showToastRes(R.string.tips_new_password_null);
            requestThrottle.locked = false;
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            showToastRes(R.string.tips_two_input_password_different);
            requestThrottle.locked = false;
            return;
        }

        // Length is counted after trimming and must be 6 to 18 inclusive, so 5 characters fail and
        // 18 pass. The message template is filled with the password label and both bounds.
        if (newPwd.length() < 6 || newPwd.length() > 18) {
            showToast(String.format(getString(R.string.tips_error_field_length_required), getString(R.string.password), 6
                    , 18));
            requestThrottle.locked = false;
            return;
        }

        helper.execute(Api.UpdatePassword, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class typeOfT, HttpCallback handler) {
                // The reply is read as a plain String, which isSuccess then compares.
                handler.init(false, String.class);
                // JSONObject.quote wraps each value in double quotes and escapes inside it, so an
                // account a"b is sent as "a\"b".
                String requestBody = String.format("{'LoginName':%s,'old_pwd':%s,'new_pwd':%s}", JSONObject.quote(user.getAccount()),
                        JSONObject.quote(oldPwd), JSONObject.quote(newPwd));
                return manager.request(api.name(), false, requestBody, typeOfT, handler);
            }

            @Override
            public void onError(Throwable e) {
                showToastRes(R.string.tips_operate_failed);
                requestThrottle.locked = false;
            }

            @Override
            public boolean isSuccess(Object s) {
                // Success means the reply equals this exact server text; any other reply,
                // including null, is treated as a failure.
                return "修改成功".equals(s);
            }

            @Override
            public void onResult(Object s, boolean isCorrect) {
                // The lock is released before either branch so that a rejected change can be
                // retried.
                requestThrottle.locked = false;
                if (isCorrect) {
                    // The new password is encoded with the account, the same pairing decode uses
                    // on load, so the next visit compares against the new password.
                    user.setPwd(CredentialEncoder.encode(user.getAccount(), newPwd));
                    VellezaConfig.saveConfig(VellezaConfig.Config.CurUser, user);
                    showToastRes(R.string.tips_operate_successed);

                    finish();
                } else {
                    showToastRes(R.string.tips_operate_failed);
                }
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // A saved current user is expected here; its encoded password is decoded once and kept for
        // the old-password check.
        user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
        oldPassword = CredentialEncoder.decode(user.getAccount(), user.getPwd());
        setContentView(R.layout.activity_update_password);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        StatedButton save = (StatedButton) findViewById(R.id.btn_save);
        save.setBackgroundResource(R.drawable.btn_rectangle_blue_gradient_round_corners);
        // The save button gets 32dp on both sides. On API 17 and later, where relative margins
        // exist, the same value is also set as the start and end margins.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) save.getLayoutParams();
        marginLayoutParams.leftMargin = DensityUtils.dpToPx(this, 32.0F);
        marginLayoutParams.rightMargin = marginLayoutParams.leftMargin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            marginLayoutParams.setMarginEnd(marginLayoutParams.leftMargin);
            marginLayoutParams.setMarginStart(marginLayoutParams.leftMargin);
        }
        oldPasswordInput = (EditText) ViewUtils.findView(this, R.id.et_old_password);
        newPasswordInput = (EditText) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.et_new_password);
        confirmPasswordInput = (EditText) ViewUtils.findView(this, R.id.et_input_password_again);

        //添加清除按钮
        EditTextClearable.addClearable(oldPasswordInput);
        EditTextClearable.addClearable(newPasswordInput);
        EditTextClearable.addClearable(confirmPasswordInput);
    }
}
