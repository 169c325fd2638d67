// The lights' part of the cloud stand-in: the LED modes (svc_led.php qry.pattern / add.pattern / del.pattern) and
// the lights' device commands (ctl.cmd open / close / adjust / query) for plain lights, white and colour LEDs.
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LightArea implements SmartHomeCloud.Area {

    private static final int LIGHT = 21;
    private static final int WHITE_LED = 24;
    private static final int COLOR_LED = 26;

    private final SmartHomeCloud.Home home;
    private final AtomicInteger modeIds = new AtomicInteger(1);

    LightArea(SmartHomeCloud.Home home) {
        this.home = home;
        SmartHomeCloud.Dev color = new SmartHomeCloud.Dev("210", COLOR_LED, 2601, "Colour LED", "客厅", "1a10",
                "00124b0001a1b210", "QC-1");
        color.state.put("r", 255);
        color.state.put("g", 255);
        color.state.put("b", 255);
        color.state.put("w", 128);
        color.state.put("modes", new CopyOnWriteArrayList<JSONObject>(new JSONObject[] {
                mode("Warm", true, 255, 180, 100, 200), mode("Reading", false, 255, 255, 255, 255)}));
        home.dumbDevs.add(color);
        // The hub gets no answer from this one: its commands are refused.
        SmartHomeCloud.Dev white = new SmartHomeCloud.Dev("211", WHITE_LED, 2401, "White LED", "主卧", "1a11",
                "00124b0001a1b211", "QW-1");
        white.online = false;
        white.state.put("w", 128);
        white.state.put("modes", new CopyOnWriteArrayList<JSONObject>());
        home.dumbDevs.add(white);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("svc_led.php qry.pattern")) {
            List<JSONObject> modes = modes(query.get("DEV_ID"));
            if (modes == null) {
                return SmartHomeCloud.result(404, "unknown device");
            }
            return SmartHomeCloud.result(0, "ok").put("count", modes.size()).put("led_list", new JSONArray(modes));
        } else if (event.equals("svc_led.php add.pattern")) {
            List<JSONObject> modes = body == null ? null : modes(body.optString("dev_id"));
            if (modes == null) {
                return SmartHomeCloud.result(404, "unknown device");
            }
            modes.add(new JSONObject().put("mode_id", modeIds.getAndIncrement()).put("name", body.getString("name"))
                    .put("is_default", 0).put("img_url", "").put("content", body.getString("content")));
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("svc_led.php del.pattern")) {
            List<JSONObject> modes = body == null ? null : modes(body.optString("dev_id"));
            if (modes == null) {
                return SmartHomeCloud.result(404, "unknown device");
            }
            for (JSONObject mode : modes) {
                if (mode.getInt("mode_id") == body.optInt("mode_id") && mode.getInt("is_default") == 0) {
                    modes.remove(mode);
                    return SmartHomeCloud.result(0, "ok");
                }
            }
            return SmartHomeCloud.result(404, "unknown mode");
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if ((dev.type != LIGHT && dev.type != WHITE_LED && dev.type != COLOR_LED) || !dev.online) {
            return null;
        }
        String name = cmd.optString("cmd");
        if (name.equals("open") || name.equals("close")) {
            dev.on = name.equals("open");
        } else if (name.equals("adjust") && dev.type != LIGHT) {
            // colour LED: "r,g,b,w"; white LED: "w"
            String[] values = cmd.getString("cmd_content").split(",");
            String[] keys = dev.type == COLOR_LED ? new String[] {"r", "g", "b", "w"} : new String[] {"w"};
            if (values.length != keys.length) {
                return null;
            }
            for (int i = 0; i < keys.length; i++) {
                dev.state.put(keys[i], Integer.parseInt(values[i].trim()));
            }
            dev.on = true;
        } else if (!name.equals("query")) {
            return null;
        }
        JSONObject status = new JSONObject().put("status", dev.on ? 1 : 0);
        for (String key : new String[] {"r", "g", "b", "w"}) {
            if (dev.state.containsKey(key)) {
                status.put(key, dev.state.get(key));
            }
        }
        return status;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> modes(String devId) {
        SmartHomeCloud.Dev dev = devId == null ? null : home.device(devId);
        return dev == null ? null : (List<JSONObject>) dev.state.get("modes");
    }

    private JSONObject mode(String name, boolean isDefault, int r, int g, int b, int w) {
        try {
            JSONObject pattern = new JSONObject().put("r", r).put("g", g).put("b", b).put("w", w).put("ww", 1);
            return new JSONObject().put("mode_id", modeIds.getAndIncrement()).put("name", name)
                    .put("is_default", isDefault ? 1 : 0).put("img_url", "")
                    .put("content", SmartHomeCloud.base64(pattern.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
