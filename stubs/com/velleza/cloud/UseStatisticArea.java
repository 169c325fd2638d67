// Stand-in for the robot cloud's usage report (part of the robot cloud server): the robots' total use time,
// ranked by it (Get_Device_Use_Statistic_Report).
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UseStatisticArea implements RobotCloud.Area {

    /** serial number -> seconds of use */
    public final Map<String, Long> useSeconds = new LinkedHashMap<String, Long>();

    public UseStatisticArea() {
        useSeconds.put("MD000009", 30L);
        useSeconds.put(RobotCloud.ROBOT_SERIAL, 5400L);
        useSeconds.put("MD000007", 9000L);
    }

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        if (!"Get_Device_Use_Statistic_Report".equals(api)) {
            return null;
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>(useSeconds.entrySet());
        Collections.sort(ranked, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return Long.compare(b.getValue(), a.getValue());
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) {
            list.put(new JSONObject().put("Index", i + 1).put("Serialnumber", ranked.get(i).getKey())
                    .put("UseAllTime_Str", String.valueOf(ranked.get(i).getValue())));
        }
        return new JSONObject().put("GroupList", new JSONArray().put(new JSONObject().put("Device_Use_Statistic", list))).toString();
    }
}
