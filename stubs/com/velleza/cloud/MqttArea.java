// Part of the robot cloud stand-in: the GetMQTTData service, whose GetUrl tells the apps the address ("host:port")
// of the MQTT broker the robots are on.
package com.velleza.cloud;

import org.json.JSONObject;

public class MqttArea implements RobotCloud.Area {

    private final String brokerAddress;

    public MqttArea(String brokerAddress) {
        this.brokerAddress = brokerAddress;
    }

    @Override
    public Object serve(String service, String api, JSONObject params) throws Exception {
        if ("GetMQTTData".equals(service) && "GetUrl".equals(api)) {
            return new JSONObject().put("url", brokerAddress);
        }
        return null;
    }
}
