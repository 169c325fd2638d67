// The home's scenes in the cloud stand-in: the scene query, save and delete (home_scene.php qry.svc / set.svc /
// del.svc; a scene without an id is a new one) and the scenes' execution times (dump_dev.php qry.tcr / set.tcr /
// del.tcr, a cron line per scene).
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SceneArea implements SmartHomeCloud.Area {

    private final SmartHomeCloud.Home home;
    private final List<JSONObject> timers = new CopyOnWriteArrayList<JSONObject>();
    private final AtomicInteger ids = new AtomicInteger(240);

    SceneArea(SmartHomeCloud.Home home) {
        this.home = home;
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("home_scene.php qry.svc")) {
            String type = body == null ? "" : body.optString("scene_type");
            String id = body == null ? "" : body.optString("scene_id");
            JSONArray list = new JSONArray();
            for (JSONObject scene : home.scenes) {
                if ((type.isEmpty() || type.equals(scene.getString("scene_type")))
                        && (id.isEmpty() || id.equals(scene.getString("scene_id")))) {
                    list.put(scene);
                }
            }
            return SmartHomeCloud.result(0, "ok").put("scene_list", list);
        } else if (event.equals("dump_dev.php qry.tcr")) {
            return SmartHomeCloud.result(0, "ok").put("timer_cr", new JSONArray(timers));
        } else if (body == null && (event.startsWith("home_scene.php ") || event.endsWith(".tcr"))) {
            return SmartHomeCloud.result(400, "bad request");
        } else if (event.equals("home_scene.php set.svc")) {
            return save(body);
        } else if (event.equals("home_scene.php del.svc")) {
            JSONObject scene = scene(body.optString("scene_id"));
            if (scene == null) {
                return SmartHomeCloud.result(404, "unknown scene");
            }
            home.scenes.remove(scene);
            timers.remove(timer("uc_scene_id", scene.getString("scene_id")));
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("dump_dev.php set.tcr")) {
            JSONObject scene = scene(body.optString("uc_scene_id"));
            if (scene == null) {
                return SmartHomeCloud.result(404, "unknown scene");
            }
            JSONObject timer = timer("timer_id", body.optString("timer_id"));
            if (timer == null) {
                timer = new JSONObject().put("timer_id", String.valueOf(ids.getAndIncrement()));
                timers.add(timer);
            }
            timer.put("cron_tab", body.getString("cron_tab")).put("param", body.optString("param"))
                    .put("uc_id", "").put("uc_addr", "").put("uc_type", 0).put("uc_cate", 2)
                    .put("uc_cf", "").put("uc_cm", "").put("uc_ct", "")
                    .put("uc_scene_id", scene.getString("scene_id")).put("uc_scene_type", scene.getInt("scene_type"));
            return SmartHomeCloud.result(0, "ok").put("timer_id", timer.getString("timer_id"));
        } else if (event.equals("dump_dev.php del.tcr")) {
            timers.remove(timer("timer_id", body.optString("timer_id")));
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    /** set.svc: the scene as the app sends it, stored the way the query lists it. */
    private JSONObject save(JSONObject body) throws JSONException {
        String id = body.optString("scene_id");
        JSONObject old = scene(id);
        if (!id.isEmpty() && old == null) {
            return SmartHomeCloud.result(404, "unknown scene");
        }
        if (id.isEmpty()) {
            id = String.valueOf(ids.getAndIncrement());
        }
        JSONObject scene = new JSONObject().put("scene_id", id).put("scene_type", body.optString("scene_type", "1"))
                .put("scene_name", body.getString("scene_name")).put("scene_logo", body.optString("scene_logo"))
                .put("template_type", body.optInt("template_type")).put("scene_status", body.optInt("scene_status"))
                .put("is_default", body.optInt("is_default")).put("exec_mode", body.optString("exec_mode"))
                .put("notify_url", body.optString("notify_url"))
                .put("depend_dev_list", body.has("depend_dev_list") ? body.getJSONArray("depend_dev_list")
                        : new JSONArray())
                .put("scene_script", body.optString("scene_script"));
        if (old != null) {
            home.scenes.set(home.scenes.indexOf(old), scene);
        } else {
            home.scenes.add(scene);
        }
        return SmartHomeCloud.result(0, "ok").put("scene_id", id);
    }

    private JSONObject scene(String id) throws JSONException {
        for (JSONObject scene : home.scenes) {
            if (scene.getString("scene_id").equals(id)) {
                return scene;
            }
        }
        return null;
    }

    private JSONObject timer(String key, String value) {
        for (JSONObject timer : timers) {
            if (timer.optString(key).equals(value)) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
