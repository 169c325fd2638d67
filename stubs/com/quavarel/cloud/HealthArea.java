// The home members' health records in the cloud stand-in: weight and blood pressure (health/health_query.php
// qry.weight / qry.bp) and blood sugar (health/svc_blood_meter.php qry.blood), newest first, for the member named by
// USER_ID; the module's member starts with a record of each. A shared weight joins a member's records
// (health/home_health.php weight.confirm).
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HealthArea implements SmartHomeCloud.Area {

    /** Records by "<user_id> <list name>", e.g. "10002 weight_list". */
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<String, List<JSONObject>>();

    HealthArea() {
        try {
            String member = "10002";
            add(member, "weight_list", new JSONObject().put("rec_id", "1").put("weight", 62.5).put("fat", 18.2)
                    .put("measure_time", "2026-12-09 07:30:00"));
            add(member, "bp_list", new JSONObject().put("rec_id", "2").put("sbp", 118).put("dbp", 76).put("bpm", 68)
                    .put("measure_time", "2026-12-09 07:35:00"));
            add(member, "blood_list", new JSONObject().put("id", "3").put("blood", 5.4).put("result", "normal")
                    .put("measure_time", "2026-12-09 07:40:00"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void add(String userId, String list, JSONObject record) {
        List<JSONObject> kept = records.get(userId + " " + list);
        if (kept == null) {
            kept = new CopyOnWriteArrayList<JSONObject>();
            records.put(userId + " " + list, kept);
        }
        kept.add(0, record);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        String list;
        if (event.equals("health/home_health.php weight.confirm") && body != null) {
            JSONObject record = new JSONObject().put("rec_id", String.valueOf(System.nanoTime()));
            for (String key : new String[] {"weight", "water", "fat", "bone", "musule", "obesity", "bmr", "amr",
                    "measure_time"}) {
                record.put(key, body.optString(key));
            }
            add(body.optString("user_id"), "weight_list", record);
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("health/health_query.php qry.weight")) {
            list = "weight_list";
        } else if (event.equals("health/health_query.php qry.bp")) {
            list = "bp_list";
        } else if (event.equals("health/svc_blood_meter.php qry.blood")) {
            list = "blood_list";
        } else {
            return null;
        }
        List<JSONObject> kept = records.get(query.get("USER_ID") + " " + list);
        JSONArray answer = kept == null ? new JSONArray() : new JSONArray(kept);
        return SmartHomeCloud.result(0, "ok").put("count", answer.length()).put(list, answer);
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
