// Stand-in for the robot cloud's class timetable of a robot (part of the robot cloud server): the timetable the app
// saves with SHX520SetClassInfo (its on/off state and eight lessons, each with its times and its class on each day
// of the week) is kept per robot and read back with SHX520GetClassInfo; a robot not yet set has eight empty lessons.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassInfoArea implements RobotCloud.Area {

    /** Serial number -> the robot's timetable (State, SHX520_ClassInfoEntity). */
    public final Map<String, JSONObject> timetables = new ConcurrentHashMap<String, JSONObject>();

    @Override
    public Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "SHX520GetClassInfo": {
                JSONObject timetable = timetables.get(params.optString("Serialnumber"));
                if (timetable == null) {
                    JSONArray lessons = new JSONArray();
                    for (int i = 0; i < 8; i++) {
                        lessons.put(new JSONObject().put("Start_H", 0).put("Start_M", 0).put("End_H", 0).put("End_M", 0)
                                .put("D1", "").put("D2", "").put("D3", "").put("D4", "").put("D5", "").put("D6", "").put("D7", ""));
                    }
                    timetable = new JSONObject().put("State", 0).put("SHX520_ClassInfoEntity", lessons);
                }
                return timetable.toString();
            }
            case "SHX520SetClassInfo": {
                JSONObject entity = params.getJSONObject("entity");
                timetables.put(entity.getString("_id"), entity);
                return "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f"; // "command submitted"
            }
            default:
                return null;
        }
    }
}
