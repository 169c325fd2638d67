package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.TongYong_VO;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * Environment check of the JinShiTong robot: asks the robot for the air quality it measures
 * (MQTT general command JST_Get_Air_Quality_Msg, like {@link JSTHealthyActivity} asks for the health mode)
 * and shows it.
 */
public class JSTEnvironmentalActivity extends BaseActivity {

    private TextView airQualityText;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.jst_hjjc);

        airQualityText = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 16);
        airQualityText.setPadding(padding, padding, padding, padding);
        airQualityText.setTextSize(16);
        airQualityText.setText(R.string.on_loading);
        ((ViewGroup) findViewById(R.id.container)).addView(airQualityText);

        requestAirQuality();
    }

    private void requestAirQuality() {
        IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        if (config == null || config.topic == null) {
            airQualityText.setText(R.string.tips_operate_failed);
            return;
        }
        String[] items = config.topic.split("_");
        TongYong_VO vo = new TongYong_VO();
        vo.Userid = String.format("U_%s_%s_%s", items[0], items[2], items[1]).replaceAll("\\.", "^");
        vo.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        vo.Command = MqttApi.JST_Get_Air_Quality_Msg;
        MqttHelper.sendRequest(this, config, MqttApi.TongYong_Cmd, new Gson().toJson(vo), new MqttHelper.MqttIotRequest() {
            @Override
            public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                if (customMessage == null) {
                    return;
                }
                TongYong_VO result = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                if (result != null && MqttApi.JST_Get_Air_Quality_Msg.equals(result.Command)) {
                    airQualityText.setText(TextUtils.isEmpty(result.Data) ? "" : result.Data);
                }
            }
        });
    }
}
