// Sockets, touch switches and curtains in the cloud stand-in: the key names of a touch switch or of another
// device holding them, e.g. a wireless switch panel (app/v2/svc_multi_switch.php qry.switch / edit.switch) and the device commands (ctl.cmd) of sockets
// (open / close / query), touch switches (control "no_1:1,no_3:0" / query) and curtains
// (open / close / stop / adjust "adjust:60" / query and the settings opposite / init / manu / auto).
package com.quavarel.cloud;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SwitchArea implements SmartHomeCloud.Area {

    private static final int CURTAIN = 9;
    private static final int SOCKET = 10;
    private static final int TOUCH_SWITCH = 43;

    private final SmartHomeCloud.Home home;

    SwitchArea(SmartHomeCloud.Home home) {
        this.home = home;
        SmartHomeCloud.Dev touch = new SmartHomeCloud.Dev("220", TOUCH_SWITCH, 4301, "Touch switch", "客厅", "1a20",
                "00124b0001a1b220", "QT-3");
        for (int channel = 1; channel <= 3; channel++) {
            touch.state.put("status_" + channel, 0);
        }
        touch.state.put("name_1", "Lamp");
        touch.state.put("name_2", "Fan");
        touch.state.put("name_3", "Hall");
        home.dumbDevs.add(touch);
        SmartHomeCloud.Dev curtain = new SmartHomeCloud.Dev("221", CURTAIN, 901, "Curtain", "主卧", "1a21",
                "00124b0001a1b221", "QK-1");
        curtain.state.put("adjust", 0);
        curtain.state.put("reversed", false);
        curtain.state.put("hand_pull", false);
        home.dumbDevs.add(curtain);
        // The hub gets no answer from this one: its commands are refused.
        SmartHomeCloud.Dev socket = new SmartHomeCloud.Dev("222", SOCKET, 1001, "Study socket", "书房", "1a22",
                "00124b0001a1b222", "QS-1");
        socket.online = false;
        home.dumbDevs.add(socket);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("app/v2/svc_multi_switch.php qry.switch")) {
            SmartHomeCloud.Dev dev = keyed(query.get("DEV_ID"));
            if (dev == null) {
                return SmartHomeCloud.result(404, "unknown device");
            }
            JSONArray keys = new JSONArray();
            for (int channel = 1; dev.state.containsKey("name_" + channel); channel++) {
                keys.put(new JSONObject().put("dev_channel", channel).put("name", dev.state.get("name_" + channel)));
            }
            return SmartHomeCloud.result(0, "ok").put("count", keys.length()).put("switch_list", keys);
        } else if (event.equals("app/v2/svc_multi_switch.php edit.switch")) {
            SmartHomeCloud.Dev dev = body == null ? null : keyed(body.optString("dev_id"));
            int channel = body == null ? 0 : body.optInt("dev_channel");
            if (dev == null || !dev.state.containsKey("name_" + channel)) {
                return SmartHomeCloud.result(404, "unknown key");
            }
            dev.state.put("name_" + channel, body.getString("name"));
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if (!dev.online || !"general".equals(cmd.optString("cmd_type"))) {
            return null;
        }
        String name = cmd.optString("cmd");
        if (dev.type == SOCKET) {
            if (name.equals("open") || name.equals("close")) {
                dev.on = name.equals("open");
            } else if (!name.equals("query")) {
                return null;
            }
            return new JSONObject().put("status", dev.on ? 1 : 0);
        } else if (dev.type == TOUCH_SWITCH) {
            JSONObject reply = new JSONObject();
            if (name.equals("control")) {
                // "no_1:1,no_3:0"
                for (String part : cmd.getString("cmd_content").split(",")) {
                    String[] channelValue = part.trim().substring("no_".length()).split(":");
                    int channel = Integer.parseInt(channelValue[0]);
                    if (channel < 1 || channel > 3) {
                        return null;
                    }
                    dev.state.put("status_" + channel, Integer.parseInt(channelValue[1]) == 1 ? 1 : 0);
                    reply.put("svc_ret_" + channel, 0);
                }
            } else if (!name.equals("query")) {
                return null;
            }
            dev.on = false;
            for (int channel = 1; channel <= 3; channel++) {
                reply.put("status_" + channel, dev.state.get("status_" + channel));
                dev.on |= (Integer) dev.state.get("status_" + channel) == 1;
            }
            return reply;
        } else if (dev.type == CURTAIN) {
            if (name.equals("open") || name.equals("close")) {
                dev.state.put("adjust", name.equals("open") ? 100 : 0);
            } else if (name.equals("adjust")) {
                // "adjust:60"
                int percent = Integer.parseInt(cmd.getString("cmd_content").substring("adjust:".length()).trim());
                if (percent < 0 || percent > 100) {
                    return null;
                }
                dev.state.put("adjust", percent);
            } else if (name.equals("opposite")) {
                dev.state.put("reversed", !(Boolean) dev.state.get("reversed"));
            } else if (name.equals("init")) {
                // the travel is cleared: the motor learns it again from closed
                dev.state.put("adjust", 0);
            } else if (name.equals("manu") || name.equals("auto")) {
                dev.state.put("hand_pull", name.equals("manu"));
            } else if (!name.equals("stop") && !name.equals("query")) {
                return null;
            }
            int adjust = (Integer) dev.state.get("adjust");
            dev.on = adjust >= 10;
            return new JSONObject().put("adjust", adjust).put("status", dev.on ? 1 : 0)
                    .put("reversed", dev.state.get("reversed")).put("hand_pull", dev.state.get("hand_pull"));
        }
        return null;
    }

    /** The device with key names (name_1, ...), or null. */
    private SmartHomeCloud.Dev keyed(String devId) {
        SmartHomeCloud.Dev dev = devId == null ? null : home.device(devId);
        return dev != null && dev.state.containsKey("name_1") ? dev : null;
    }
}
