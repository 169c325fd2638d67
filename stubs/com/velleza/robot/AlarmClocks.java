// Stand-in for the robot's alarm clocks and schedule reminders (on the robot): Dev_GetClock_List_Req answers the
// clocks it holds, Dev_SetClock_List_Req replaces them with the list sent (State "ok").
package com.velleza.robot;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmClocks {

    /** The clocks as the app sent them (SHX520AlarmClockEntity). */
    public volatile JSONArray clocks = new JSONArray();

    public AlarmClocks(StandInRobot robot) {
        robot.commands.put("Dev_GetClock_List_Req", data -> new JSONObject().put("SHX520AlarmClockEntity", clocks).toString());
        robot.commands.put("Dev_SetClock_List_Req", data -> {
            clocks = new JSONObject(data).getJSONArray("SHX520AlarmClockEntity");
            return new JSONObject().put("State", "ok").toString();
        });
    }

    public void reset() {
        clocks = new JSONArray();
    }
}
