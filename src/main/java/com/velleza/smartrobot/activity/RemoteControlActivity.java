/*
 * Lets the user pick an infrared appliance type: each button id maps to an
 * InfraredTools.InfraredDeviceType, which is passed to SearchInfraredDeviceActivity as an intent
 * extra.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.velleza.smarthome.utils.InfraredTools;

import com.velleza.smartrobot.R;

/**
 * 红外设备类型选择
 */
public class RemoteControlActivity extends BaseActivity {
    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.remote_control);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 按钮点击
     */
    @Override
    public void onButtonClick(View v) {
        // The intent is built for every click, but it is started only when the id matches a known
        // button.
        Intent intent = new Intent(this, SearchInfraredDeviceActivity.class);
        InfraredTools.InfraredDeviceType type = null;
        // Ids not listed leave type null, so nothing is started.
        switch (v.getId()) {
            case R.id.btn_tv:
                type = InfraredTools.InfraredDeviceType.TV;
                break;
            case R.id.btn_fan:
                type = InfraredTools.InfraredDeviceType.Fan;
                break;
            case R.id.btn_settopbox:
                type = InfraredTools.InfraredDeviceType.STB;
                break;
            case R.id.btn_air:
                type = InfraredTools.InfraredDeviceType.Arc;
                break;
            case R.id.btn_dvd:
                type = InfraredTools.InfraredDeviceType.DVD;
                break;
            case R.id.btn_projector:
                type = InfraredTools.InfraredDeviceType.Projector;
                break;
        }
        if (type != null) {
            // Sent under "Extra_InfraredDeviceType", the key the search screen must read.
            intent.putExtra("Extra_InfraredDeviceType", type);
            startActivityWithTransition(intent);
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remote_control);
        initToolbar2();
        // Applied after initToolbar2, so the toolbar exists when it is recoloured.
        int resetColor = getResources().getColor(R.color.toolbar_bgcolor);
        resetToolbar(resetColor);
    }
}
