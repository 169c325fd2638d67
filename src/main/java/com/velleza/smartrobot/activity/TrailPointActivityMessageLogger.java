/*
 * Reply callback for the trail-list request that only logs the data of a non-null reply.
 */
package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

class TrailPointActivityMessageLogger extends MqttHelper.MqttIotRequest {
    @Override
    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
        if (customMessage != null) {
            BaseActivity.logger.info("TTT", "customMessage:" + customMessage.data);
        }
    }
}
