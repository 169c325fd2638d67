// The cloud's device relations (what a scene panel's key triggers: dump_dev.php qry.dcr, set.cr, del.ctl_releation)
// and a scene of the home's they point at, with two scene panels: 230 (online) and 232 (offline,
// so the hub can't write a relation into it).
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RelationArea implements SmartHomeCloud.Area {

    /** The hub's answer for a device that does not respond (GwErrorCode.DEVICE_NO_RESPONSE). */
    private static final int RET_DEVICE_NO_RESPONSE = 58;

    private final SmartHomeCloud.Home home;
    private final List<SmartHomeCloud.Dev> panels = new CopyOnWriteArrayList<SmartHomeCloud.Dev>();
    private final List<JSONObject> relations = new CopyOnWriteArrayList<JSONObject>();

    RelationArea(SmartHomeCloud.Home home) {
        this.home = home;
        SmartHomeCloud.Dev panel = new SmartHomeCloud.Dev("230", 45, 4501, "Scene Panel", "客厅", "1a30",
                "00124b0001a1b230", "QP-3");
        panel.on = true;
        panels.add(panel);
        SmartHomeCloud.Dev offline = new SmartHomeCloud.Dev("232", 45, 4501, "Bedroom Panel", "主卧", "1a32",
                "00124b0001a1b232", "QP-3");
        offline.online = false;
        panels.add(offline);
        home.dumbDevs.addAll(panels);
        try {
            // A scene (type 1) with no actions; logo 6 = back home.
            home.scenes.add(new JSONObject().put("scene_id", "231").put("scene_type", "1").put("scene_name", "Back Home")
                    .put("scene_logo", "6").put("scene_status", 0).put("is_default", 0).put("exec_mode", "1")
                    .put("notify_url", "").put("depend_dev_list", new JSONArray()).put("scene_script", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("dump_dev.php qry.dcr")) {
            return SmartHomeCloud.result(0, "ok").put("dev_cr", new JSONArray(relations));
        } else if (body == null
                && (event.equals("dump_dev.php set.cr") || event.equals("dump_dev.php del.ctl_releation"))) {
            return SmartHomeCloud.result(400, "bad request");
        } else if (event.equals("dump_dev.php set.cr")) {
            return save(body);
        } else if (event.equals("dump_dev.php del.ctl_releation")) {
            SmartHomeCloud.Dev dev = home.device(body.optString("dev_id"));
            if (dev != null && !dev.online) {
                return SmartHomeCloud.result(RET_DEVICE_NO_RESPONSE, "device no response");
            }
            JSONObject old = find(body.optString("dev_id"), body.optString("dev_channel"));
            if (old != null) {
                relations.remove(old);
            }
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    /** set.cr: a key (dev_id, dev_channel) triggers a device (uc_id) or a scene (uc_scene_id). */
    private JSONObject save(JSONObject body) throws JSONException {
        SmartHomeCloud.Dev dev = home.device(body.optString("dev_id"));
        String sceneId = body.optString("uc_scene_id");
        JSONObject scene = scene(sceneId);
        SmartHomeCloud.Dev target = home.device(body.optString("uc_id"));
        if (dev == null || (scene == null) == (target == null)) {
            return SmartHomeCloud.result(400, "unknown device or scene");
        }
        if (!dev.online) {
            return SmartHomeCloud.result(RET_DEVICE_NO_RESPONSE, "device no response");
        }
        String channel = body.optString("dev_channel");
        JSONObject relation = new JSONObject().put("dev_id", dev.id).put("dev_addr", dev.addr)
                .put("dev_type", dev.type).put("dev_channel", channel)
                .put("uc_cate", scene != null ? 2 : 1)
                .put("uc_id", target != null ? target.id : "").put("uc_addr", target != null ? target.addr : "")
                .put("uc_type", "").put("uc_name", target != null ? target.name : "")
                .put("uc_scene_id", scene != null ? sceneId : "")
                .put("uc_scene_name", scene != null ? scene.getString("scene_name") : "")
                .put("uc_scene_type", scene != null ? scene.getString("scene_type") : "")
                .put("uc_ct", "").put("uc_cf", "").put("uc_cm", "").put("param", body.optString("param"));
        JSONObject old = find(dev.id, channel);
        if (old != null) {
            relations.remove(old);
        }
        relations.add(relation);
        return SmartHomeCloud.result(0, "ok");
    }

    private JSONObject find(String devId, String channel) {
        for (JSONObject relation : relations) {
            if (relation.optString("dev_id").equals(devId) && relation.optString("dev_channel").equals(channel)) {
                return relation;
            }
        }
        return null;
    }

    private JSONObject scene(String id) throws JSONException {
        for (JSONObject scene : home.scenes) {
            if (scene.getString("scene_id").equals(id)) {
                return scene;
            }
        }
        return null;
    }

    /** The panels' status query (cmd "query"), answered from the panel's state while it is online. */
    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if (!panels.contains(dev) || !dev.online || !"query".equals(cmd.optString("cmd"))) {
            return null;
        }
        return new JSONObject().put("status", dev.on ? 1 : 0);
    }
}
