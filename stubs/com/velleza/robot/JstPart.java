// Stand-in for the JinShiTong robot's health monitor (on the robot), over TongYong_Cmd: the health mode it runs
// (JST_Get_Health_Msg: its value; JST_Set_Model_Msg sets it and answers the setting) and the air quality it measures
// (JST_Get_Air_Quality_Msg).
package com.velleza.robot;

import org.json.JSONObject;

public class JstPart {

    /** The health mode: 1-3 potential therapy low/middle/high, 6 intelligent, 7 sleep, 9 off. */
    public volatile int health;
    public volatile String airQuality;

    public JstPart(StandInRobot robot) {
        robot.commands.put("JST_Get_Health_Msg", data -> new JSONObject(data).put("Data", String.valueOf(health)).toString());
        robot.commands.put("JST_Set_Model_Msg", data -> {
            JSONObject request = new JSONObject(data);
            JSONObject setting = new JSONObject(request.getString("Data"));
            if ("health".equals(setting.optString("model"))) {
                health = setting.getInt("value");
            }
            return request.toString();
        });
        robot.commands.put("JST_Get_Air_Quality_Msg", data -> new JSONObject(data).put("Data", airQuality).toString());
    }

    public void reset() {
        health = 2;
        airQuality = "PM2.5 35, good";
    }
}
