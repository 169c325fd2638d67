// Stand-in for the robot cloud's daily reminders of a robot (part of the robot cloud server): the list the app
// saves with SHX5200SetAlarmclock_V2 is kept per robot and read back with SHX520Getalarmclock.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemindersArea implements RobotCloud.Area {

    /** Serial number -> the robot's reminders (Mode, H, S, Remork). */
    public final Map<String, JSONArray> reminders = new ConcurrentHashMap<String, JSONArray>();

    @Override
    public Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "SHX520Getalarmclock": {
                String serial = params.optString("Serialnumber");
                JSONArray list = reminders.get(serial);
                return new JSONObject().put("_id", serial)
                        .put("SHX520AlarmClockEntity", list == null ? new JSONArray() : list).toString();
            }
            case "SHX5200SetAlarmclock_V2": {
                JSONObject clock = params.getJSONObject("SHX520AlarmClock");
                reminders.put(clock.getString("_id"), clock.getJSONArray("SHX520AlarmClockEntity"));
                return "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f"; // "command submitted"
            }
            default:
                return null;
        }
    }
}
