/*
 * Sends typed text to the current robot over MQTT as if the robot had spoken it. On each button
 * press the text goes into a TongYong_VO with command SEND_ROBOT_VOICETEXT, and the user id is
 * built from the current IoT config's topic. Replies are only logged.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.TongYong_VO;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

public class RobotVoiceActivity extends BaseActivity {
    private EditText inputEdit;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText("扮演机器人");
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_robot_voice);
        initToolbar2();

        // The listener reads inputEdit when clicked; by then the field has been assigned a few
        // lines below.
        findViewById(R.id.bt_robot_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRobotVoice(inputEdit.getText().toString());
                // Clears the field as soon as the request is handed off, without waiting for a
                // reply.
                inputEdit.setText("");
            }
        });

        inputEdit = (EditText) findViewById(R.id.et_robot_voice);
    }

    public void sendRobotVoice(String outvoice) {
        IotConfig iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        // The topic must have at least three "_"-separated parts, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] topics = iotConfig.topic.split("_");

        // Parts are reordered as 0, 2, 1 and dots become "^": topic "a.1_b_c" gives "U_a^1_c_b".
        String userUd = String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^");
        logger.debug("TTT", "USERID:" + userUd);

        logger.debug("TTT", topics[0] + "_" + VellezaConfig.getCurrentSerialNumber() + "_trailType");

        TongYong_VO tongYongVO = new TongYong_VO();
        // Same user id as userUd, computed again for the request.
        tongYongVO.Userid = String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^");
        tongYongVO.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        tongYongVO.Command = MqttApi.SEND_ROBOT_VOICETEXT;
        tongYongVO.Data = outvoice;

        // Reads the config again rather than reusing iotConfig. The reply handler ignores null
        // messages and additionally logs Data when the reply command is COMMAND_Get_Resource.
        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class), MqttApi.TongYong_Cmd, new Gson().toJson(tongYongVO), new MqttHelper.MqttIotRequest() {
            @Override
            public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                if (customMessage != null) {
                    TongYong_VO tongYong_vo = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                    if (MqttApi.COMMAND_Get_Resource.equals(tongYong_vo.Command)) {
                        logger.debug("TTT", "tongYong_vo:" + tongYong_vo.Data);
                    }
                    logger.debug("TTT", "customMessage:" + customMessage.data);
                }
            }
        });

    }

}
