// The home members' health records in the cloud stand-in: weight and blood pressure (health/health_query.php
// qry.weight / qry.bp), blood sugar (health/svc_blood_meter.php qry.blood) and ear temperature
// (health/svc_ear_temperature.php qry.temp), newest first, for the member named by USER_ID; the module's member starts
// with a record of each (three temperatures). A shared weight or blood pressure joins a member's records
// (health/home_health.php weight.confirm / bp.confirm). The home's scale (280) and the links of a health device's
// channel to a member (health/svc_dev_user_bind.php qry.udr / set.udr / del.udr), each change pushed to the home's
// members (udr_sync).
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthArea implements SmartHomeCloud.Area {

    private static final int HEALTH_SCALE = 19;
    private static final Map<SmartHomeCloud, HealthArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud cloud;
    /** The links: user_id, dev_id, dev_channel. */
    private final List<JSONObject> links = new CopyOnWriteArrayList<JSONObject>();

    /** Records by "<user_id> <list name>", e.g. "10002 weight_list". */
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<String, List<JSONObject>>();

    HealthArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        this.cloud = cloud;
        home.dumbDevs.add(new SmartHomeCloud.Dev("280", HEALTH_SCALE, 1901, "Scale", "客厅", "1a80", "00124b0001a1b280",
                "QW-1"));
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
        try {
            String member = "10002";
            add(member, "weight_list", new JSONObject().put("rec_id", "1").put("weight", 62.5).put("fat", 18.2)
                    .put("measure_time", "2026-12-09 07:30:00"));
            add(member, "bp_list", new JSONObject().put("rec_id", "2").put("sbp", 118).put("dbp", 76).put("bpm", 68)
                    .put("measure_time", "2026-12-09 07:35:00"));
            add(member, "blood_list", new JSONObject().put("id", "3").put("blood", 5.4).put("result", "normal")
                    .put("measure_time", "2026-12-09 07:40:00"));
            add(member, "temp_list", new JSONObject().put("id", "4").put("temp", 36.5).put("result", "normal")
                    .put("measure_time", "2026-12-07 21:00:00"));
            add(member, "temp_list", new JSONObject().put("id", "5").put("temp", 37.8).put("result", "fever")
                    .put("measure_time", "2026-12-08 21:00:00"));
            add(member, "temp_list", new JSONObject().put("id", "6").put("temp", 36.7).put("result", "normal")
                    .put("measure_time", "2026-12-09 07:45:00"));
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
        boolean bp = event.equals("health/home_health.php bp.confirm");
        if ((bp || event.equals("health/home_health.php weight.confirm")) && body != null) {
            JSONObject record = new JSONObject().put("rec_id", String.valueOf(System.nanoTime()));
            for (String key : bp ? new String[] {"sbp", "dbp", "bpm", "measure_time"} : new String[] {"weight", "water",
                    "fat", "bone", "musule", "obesity", "bmr", "amr", "measure_time"}) {
                record.put(key, body.optString(key));
            }
            add(body.optString("user_id"), bp ? "bp_list" : "weight_list", record);
            return SmartHomeCloud.result(0, "ok");
        } else if (event.startsWith("health/svc_dev_user_bind.php ")) {
            return link(event.substring(event.indexOf(' ') + 1), body);
        } else if (event.equals("health/health_query.php qry.weight")) {
            list = "weight_list";
        } else if (event.equals("health/health_query.php qry.bp")) {
            list = "bp_list";
        } else if (event.equals("health/svc_blood_meter.php qry.blood")) {
            list = "blood_list";
        } else if (event.equals("health/svc_ear_temperature.php qry.temp")) {
            list = "temp_list";
        } else {
            return null;
        }
        List<JSONObject> kept = records.get(query.get("USER_ID") + " " + list);
        JSONArray answer = kept == null ? new JSONArray() : new JSONArray(kept);
        return SmartHomeCloud.result(0, "ok").put("count", answer.length()).put(list, answer);
    }

    private JSONObject link(String name, JSONObject body) throws JSONException {
        if (name.equals("qry.udr")) {
            return SmartHomeCloud.result(0, "ok").put("count", links.size()).put("udr_list", new JSONArray(links));
        }
        if (body == null || !name.equals("set.udr") && !name.equals("del.udr")) {
            return SmartHomeCloud.result(400, "bad request");
        }
        JSONObject link = new JSONObject().put("user_id", body.optString("user_id"))
                .put("dev_id", body.optInt("dev_id")).put("dev_channel", body.optInt("dev_channel"));
        JSONObject old = null;
        for (JSONObject kept : links) {
            if (kept.getInt("dev_id") == link.getInt("dev_id") && kept.getInt("dev_channel") == link.getInt("dev_channel")) {
                old = kept;
            }
        }
        String cmd;
        if (name.equals("del.udr")) {
            if (old == null) {
                return SmartHomeCloud.result(404, "no such link");
            }
            links.remove(old);
            cmd = "del.udr";
        } else {
            cmd = old == null ? "add.udr" : "update.udr";
            if (old != null) {
                links.remove(old);
            }
            links.add(link);
        }
        JSONObject msg = new JSONObject().put("cmd_type", "udr_sync").put("cmd", cmd).put("cmd_content", link);
        cloud.push(SmartHomeCloud.MODULE_ACCOUNT, msg);
        cloud.push(SmartHomeCloud.MOBILE, msg);
        return SmartHomeCloud.result(0, "ok");
    }

    /** The links cloud holds (user_id, dev_id, dev_channel). */
    public static List<JSONObject> links(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud).links;
        }
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        return dev.type == HEALTH_SCALE && "general".equals(cmd.optString("cmd_type"))
                && "query".equals(cmd.optString("cmd")) ? new JSONObject().put("status", 1) : null;
    }
}
