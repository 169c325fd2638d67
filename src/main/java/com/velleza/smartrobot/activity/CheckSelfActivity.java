package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;

import java.nio.charset.Charset;

/** Robot self check: asks the robot to check itself (IoT ExecuteRobotCheckSelf) and shows its report. */
public class CheckSelfActivity extends BaseActivity {

    private TextView reportText;
    private Button checkButton;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.self_check);

        int padding = DensityUtils.dp2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        reportText = new TextView(activity);
        reportText.setTextSize(16);
        content.addView(reportText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkButton = new Button(activity);
        checkButton.setText(R.string.self_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });
        content.addView(checkButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.container)).addView(content);

        startCheck();
    }

    private void startCheck() {
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
            return;
        }
        IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        DataPackage dataPackage = new DataPackage();
        dataPackage.setApi(Api.ExecuteRobotCheckSelf);
        dataPackage.setDestAddr(DataPackage.Address.create(config.token, false));
        dataPackage.setSrcAddr(DataPackage.Address.create(config.topic, false));
        dataPackage.content = ("{'Serialnumber':'" + VellezaConfig.getCurrentSerialNumber() + "'}").getBytes(Charset.forName("UTF-8"));

        checkButton.setEnabled(false);
        reportText.setText(R.string.on_loading);
        iotManager.sendRequest(config, dataPackage, new IotRequest() {
            @Override
            public void onResult(final boolean success, final DataPackage data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkButton.setEnabled(true);
                        if (success && data != null && data.content != null) {
                            reportText.setText(new String(data.content, Charset.forName("UTF-8")));
                        } else {
                            reportText.setText(R.string.tips_operate_fail_cause_device_maybe_offline);
                        }
                    }
                });
            }
        });
    }
}
