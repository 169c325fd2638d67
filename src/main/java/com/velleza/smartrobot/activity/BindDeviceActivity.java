package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ToastUtils;

import retrofit2.Call;

/**
 * Binds a robot to the logged-in user by its serial number, typed in or handed over by
 * {@link ScanningBindDeviceActivity1} (extra "Serialnumber"). After a bind the device lists are told to
 * reload; when a scanned number fails, the scanner is asked to run again
 * ({@link ScanningBindDeviceActivity1#resultFlags}).
 */
public class BindDeviceActivity extends BaseActivity {
    public static final String EXTRA_SERIAL_NUMBER = "Serialnumber";
    public static final String EXTRA_FROM_SCANNING = "FromScanning";

    private EditText serialNumberInput;
    private Button bindButton;

    public BindDeviceActivity() {
        activityHelper = new BindDeviceBackgroundHandler(this);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.bind_device);

        int padding = DensityUtils.dp2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        serialNumberInput = new EditText(activity);
        serialNumberInput.setSingleLine(true);
        serialNumberInput.setText(getIntent().getStringExtra(EXTRA_SERIAL_NUMBER));
        content.addView(serialNumberInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindButton = new Button(activity);
        bindButton.setText(R.string.bind_device);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        content.addView(bindButton, buttonParams);
        ((ViewGroup) findViewById(R.id.container)).addView(content);

        activityHelper.handleEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, bindButton);
    }

    private void bind() {
        final String serialNumber = serialNumberInput.getText().toString().trim();
        final VellezaUser user = VellezaConfig.getCurrentUser();
        if (TextUtils.isEmpty(serialNumber)) {
            ToastUtils.showCenteredToast(activity, R.string.tips_not_be_null);
            return;
        }
        if (user == null) {
            finish();
            return;
        }
        bindButton.setEnabled(false);
        helper.execute(Api.R_BindDevice_V3, new ApiAction() {
            @Override
            public Call createCall(Api api, Class service, HttpCallback callback) {
                callback.init(false, String.class);
                return manager.request(api.name(), false,
                        String.format("{'LoginName':'%s','Serialnumber':'%s'}", user.getLoginName(), serialNumber),
                        service, callback);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                onBindResult(false);
            }

            @Override
            public void onResult(Object result, boolean success) {
                // like the unbind answer: "0…" and "4…" are refusals
                String answer = result == null ? "" : result.toString().trim();
                onBindResult(success && !answer.isEmpty() && answer.charAt(0) != '0' && answer.charAt(0) != '4');
            }
        });
    }

    private void onBindResult(boolean bound) {
        bindButton.setEnabled(true);
        if (bound) {
            ToastUtils.showCenteredToast(activity, R.string.tips_add_successed);
            sendBroadcast(new Intent(BaseFragment.ACTION_NEED_TO_UPDATE).setPackage(getPackageName()));
            finish();
        } else {
            ToastUtils.showCenteredToast(activity, R.string.tips_add_failed);
            if (getIntent().getBooleanExtra(EXTRA_FROM_SCANNING, false)) {
                ScanningBindDeviceActivity1.resultFlags[0] = true;
                finish();
            }
        }
    }
}
