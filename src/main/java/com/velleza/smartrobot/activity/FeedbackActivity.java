/*
 * Collects the user's feedback text and submits it to the server through the SaveFeedBack_V2
 * endpoint. loadViewAndDataAfterOnCreate sets up the layout, the send button and the current user.
 * It has to run before onButtonClick, which reads both feedbackEditText and currentUser. On a
 * click the text is trimmed and checked, and a per-view RequestThrottle is locked. createCall then
 * builds the request body from package info, the escaped text, a fresh UUID, the login name and
 * the current time. onError and onResult both release the throttle and show a toast, and only a
 * successful, non-empty reply clears the input.
 */
package com.velleza.smartrobot.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import retrofit2.Call;

import java.util.Date;
import java.util.UUID;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackEditText;
    /**
     * Loaded from config when the view is built; its login name goes into every submitted payload.
     */
    private VellezaUser currentUser;

    public FeedbackActivity() {
        // The helper created here is later given the send button and its gradient background in
        // loadViewAndDataAfterOnCreate.
        activityHelper = new FeedbackBackgroundHandler(this);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onButtonClick(View v) {
        String feedbackText = feedbackEditText.getText().toString().trim();
        // Input made only of whitespace trims to empty, so it gets the hint toast and no request
        // is made.
        if (TextUtils.isEmpty(feedbackText)) {
            ToastUtils.showCenteredToast(activity, R.string.hint_feedback);
            return;
        }
        final RequestThrottle throttle = RequestThrottle.getOrCreate(v);
        if (throttle != null) {
            // A tap the throttle flags as a rapid repeat is dropped; otherwise the lock stays set
            // until onError or onResult clears it.
            if (throttle.isRapidRepeat()) return;
            throttle.locked = true;
        }
        helper.execute(Api.SaveFeedBack_V2, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class callbackType, HttpCallback callback) {
                // The reply is expected as a String, which onResult checks for emptiness.
                callback.init(false, String.class);

                // Package info supplies versionCode and versionName for the diagnostic header
                // placed in front of the content.
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // the feedback text is placed inside a single-quoted value, so quotes and backslashes are escaped
                String postData = String.format(
                        "{'AppName':'%s','FeedBack':{'Contact':'%s','Content':'%s','Id':'%s','LoginName':'%s','FeedBackDate':'%s'}}",
                        "EnBe",
                        "",
                        String.format("<![CDATA[\n" +
                                "[OS:Android;packageName:%s;versionCode:%s;versionName:%s;androidSdk:%s]\n" +
                                "]]>", getPackageName(), packageInfo.versionCode, packageInfo.versionName, Build.VERSION.SDK_INT)
                                + feedbackText.replace("\\", "\\\\").replace("'", "\\'"),
                        UUID.randomUUID().toString(),
                        currentUser.getLoginName(),
                        DateUtil.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())));

                // In the body built above, backslashes are escaped before quotes so the backslash
                // added in front of a quote is not doubled again: the text a\b it's becomes a\\b
                // it\'s.
                return manager.request(api.name(), false, postData, callbackType, callback);
            }

            @Override
            public void onError(Throwable exception) {
                throttle.locked = false;//解除请求频率控制
                ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
            }

            @Override
            public void onResult(Object value, boolean success) {
                throttle.locked = false;//解除请求频率控制
                // Success alone is not enough; an empty reply string is treated as a failure.
                if (success && !TextUtils.isEmpty(value.toString())) {
                    // Clearing the field after success makes a second tap hit the empty check
                    // instead of resending the same text.
                    feedbackEditText.setText("");
                    ToastUtils.showCenteredToast(activity, R.string.tips_feedback_submited);
                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
                }
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);

        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        feedbackEditText = ViewUtils.findView(this, R.id.et_feedback);
        currentUser = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
        activityHelper.handleEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, findViewById(com.velleza.robot.mandi.R.id.btn_send));
    }
}
