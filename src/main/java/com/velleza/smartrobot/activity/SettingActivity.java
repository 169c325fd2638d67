package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * Settings: feedback, about and privacy policy, and the log-out button (styled by the handler); the robot's human-induction setting row is left to the
 * variant's {@link SettingHandler}, which hides it for the robots without that sensor.
 */
public class SettingActivity extends BaseActivity {

    public SettingActivity() {
        activityHelper = new SettingHandler(this);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.setting);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) findViewById(R.id.container)).addView(content);

        View humanInduction = new View(activity);
        humanInduction.setId(R.id.rv_human_induction);
        content.addView(humanInduction, ViewGroup.LayoutParams.MATCH_PARENT, 0);

        addRow(content, R.string.feedback, FeedbackActivity.class);
        addRow(content, R.string.about, AboutActivity.class);
        addRow(content, R.string.privacy_policy, PrivacyPolicyActivity.class);

        Button logout = new Button(activity);
        logout.setText(R.string.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VellezaConfig.logout(activity);
            }
        });
        content.addView(logout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activityHelper.handleEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, logout);

        activityHelper.initViews();
        Device device = VellezaConfig.getCurrentDevice();
        if (device != null) {
            activityHelper.handleEvent(device.getDeviceTypeID(), humanInduction);
        }
    }

    private void addRow(LinearLayout content, int textRes, final Class<?> target) {
        TextView row = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 16);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16);
        row.setText(textRes);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithTransition(new Intent(activity, target));
            }
        });
        content.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
