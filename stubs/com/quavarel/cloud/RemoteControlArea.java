// The IR remote controller in the cloud stand-in: adding the appliances it controls (dump_dev.php
// home_device.add_ctl_dev), the IR code files of a brand (svc_irc.php qry.tv_file_list / qry.ir_file_list) and
// their trial keys (verify.tv_cmd / verify.ir_cmd), and the commands (ctl.cmd) the hub sends through it: the
// remote's status query, TV keys (cmd_type "tv": the power key toggles, a TV that is off takes no other key) and
// air-conditioner states (cmd_type "air_c": open / close / adjust "mode,temperature,wind speed,wind direction",
// an air conditioner that is off takes no adjustment), sweeping-robot keys (cmd_type "sweep_robot": the power key
// toggles, a robot that is off takes no other key) and the keys A-D (8, 4, 2, 1) of a 433 MHz wireless switch panel
// (cmd_type "rf433_relay": open / close); and the keys of an OTT box beside the hub (cmd_type "video", the volume
// kept). Holds a remote (240) with an air conditioner (241), and an IR/RF remote (250) with a sweeping robot (251)
// and a wireless switch panel (252); appliances added get 242 and up.
package com.quavarel.cloud;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RemoteControlArea implements SmartHomeCloud.Area {

    private static final int REMOTE_CONTROL = 11;
    private static final int OTT_BOX = 101;
    private static final int RET_REFUSED = 404;
    private static final String TV = "电视";
    private static final String AC = "空调";
    private static final String SWEEPER = "扫地机器人";
    private static final String PANEL = "无线单火面板";
    private static final List<String> SWEEPER_KEYS = Arrays.asList("recharge", "stop", "up", "wifi", "left", "right",
            "part_point", "centre_point", "edge_point", "add_energy", "voice");
    private static final List<Integer> PANEL_KEYS = Arrays.asList(8, 4, 2, 1);
    private static final List<String> TV_KEYS = Arrays.asList("voice_up", "voice_down", "mute", "menu", "up",
            "down", "left", "right", "ok");
    private static final List<String> OTT_BOX_KEYS = Arrays.asList("voice_up", "voice_down", "menu", "home", "back",
            "up", "down", "left", "right", "ok");
    /** The IR code library: appliance kind, brand, code file, model. */
    private static final String[][] CODES = {
            {TV, "Skyworth", "tv/skyworth/8K62.irc", "8K62"},
            {AC, "Gree", "ac/gree/KFR-35GW.ir", "KFR-35GW"},
            {SWEEPER, "Imass", "sweep/imass/A3-YAW.irc", "Imass-A3-YAW"},
    };

    private final SmartHomeCloud.Home home;
    private final AtomicInteger ids = new AtomicInteger(242);

    RemoteControlArea(SmartHomeCloud.Home home) {
        this.home = home;
        SmartHomeCloud.Dev remote = new SmartHomeCloud.Dev("240", REMOTE_CONTROL, 1101, "IR remote", "客厅", "1a40",
                "00124b0001a1b240", "QR-1");
        home.dumbDevs.add(remote);
        home.dumbDevs.add(appliance(remote, "241", "Air conditioner", "客厅", AC, "Gree", "KFR-35GW", ""));
        SmartHomeCloud.Dev rfRemote = new SmartHomeCloud.Dev("250", REMOTE_CONTROL, 2009, "RF remote", "主卧", "1a50",
                "00124b0001a1b250", "QR-2");
        home.dumbDevs.add(rfRemote);
        home.dumbDevs.add(appliance(rfRemote, "251", "Sweeper", "主卧", SWEEPER, "Imass", "Imass-A3-YAW", ""));
        SmartHomeCloud.Dev panel = appliance(rfRemote, "252", "Wall panel", "主卧", PANEL, "erazhilian", "", "");
        panel.state.put("name_1", "Porch");
        panel.state.put("name_2", "Hall");
        home.dumbDevs.add(panel);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("dump_dev.php home_device.add_ctl_dev")) {
            SmartHomeCloud.Dev remote = remote(body.optString("dev_id"));
            String model = body.optString("ctl_model");
            String kind = body.optString("ctl_type");
            if (kind.isEmpty()) {
                // the appliance is known by its model's code file
                String[] code = code(null, body.optString("ctl_factory"), model);
                kind = code == null ? "" : code[0];
            }
            if (remote == null || kind.isEmpty()) {
                return SmartHomeCloud.result(RET_REFUSED, "unknown remote or model");
            }
            SmartHomeCloud.Dev dev = appliance(remote, String.valueOf(ids.getAndIncrement()), body.optString("dev_name"),
                    body.optString("dev_locate"), kind, body.optString("ctl_factory"), model,
                    body.optString("ctl_rc_model"));
            home.dumbDevs.add(dev);
            return SmartHomeCloud.result(0, "ok").put("dev_id", dev.id);
        } else if (event.equals("svc_irc.php qry.tv_file_list") || event.equals("svc_irc.php qry.ir_file_list")) {
            boolean tv = event.endsWith("tv_file_list");
            JSONArray list = new JSONArray();
            for (String[] code : CODES) {
                if (code[0].equals(tv ? TV : AC) && code[1].equals(query.get("BRAND"))) {
                    list.put(new JSONObject().put(tv ? "irc_path" : "file_name", code[2]).put("model", code[3])
                            .put("rc_model", ""));
                }
            }
            return SmartHomeCloud.result(0, "ok").put("list", list);
        } else if (event.equals("svc_irc.php verify.tv_cmd") || event.equals("svc_irc.php verify.ir_cmd")) {
            // the remote sends a key of a code file on trial
            boolean tv = event.endsWith("tv_cmd");
            SmartHomeCloud.Dev remote = remote(tv ? query.get("DEV_ID") : body.optString("dev_id"));
            String[] code = tv ? code(TV, query.get("BRAND"), query.get("MODEL")) : file(body.optString("file_name"));
            if (remote == null || !remote.online || code == null) {
                return SmartHomeCloud.result(RET_REFUSED, "unknown remote or code file");
            }
            remote.state.put("sent", code[2] + " " + (tv ? query.get("CMD") : body.optString("cmd")));
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if (dev.type == OTT_BOX) {
            String key = cmd.optString("cmd");
            if (!dev.online || !cmd.optString("cmd_type").equals("video") || !OTT_BOX_KEYS.contains(key)) {
                return null;
            }
            int volume = (Integer) dev.state.get("volume")
                    + (key.equals("voice_up") ? 1 : key.equals("voice_down") ? -1 : 0);
            dev.state.put("volume", Math.max(0, Math.min(100, volume)));
            return new JSONObject().put("volume", dev.state.get("volume"));
        }
        SmartHomeCloud.Dev remote = dev.type != REMOTE_CONTROL ? null : dev.state.containsKey("ctl_type")
                ? remoteByAddr(dev.addr) : dev;
        if (remote == null || !remote.online) {
            return null;
        }
        String type = cmd.optString("cmd_type");
        String name = cmd.optString("cmd");
        if (dev == remote) {
            return type.equals("general") && name.equals("query") ? new JSONObject().put("status", 1) : null;
        }
        Object kind = dev.state.get("ctl_type");
        boolean power = dev.on;
        if (TV.equals(kind) && type.equals("tv")) {
            int volume = (Integer) dev.state.get("volume");
            if (name.equals("open")) {
                power = !power;
            } else if (!power || !TV_KEYS.contains(name)) {
                return null;
            } else if (name.startsWith("voice_")) {
                volume = Math.max(0, Math.min(100, volume + (name.equals("voice_up") ? 1 : -1)));
            }
            dev.on = power;
            dev.state.put("volume", volume);
            return new JSONObject().put("power", power ? 1 : 0).put("volume", volume);
        } else if (AC.equals(kind) && type.equals("air_c")) {
            String[] values = cmd.optString("cmd_content").split(",");
            if (!Arrays.asList("open", "close", "adjust").contains(name) || (name.equals("adjust") && !power)
                    || values.length != 4) {
                return null;
            }
            dev.on = !name.equals("close");
            dev.state.put("mode", Integer.valueOf(values[0]));
            dev.state.put("temperature", Integer.valueOf(values[1]));
            dev.state.put("wind_speed", Integer.valueOf(values[2]));
            return new JSONObject().put("power", dev.on ? 1 : 0).put("mode", dev.state.get("mode"))
                    .put("temperature", dev.state.get("temperature")).put("wind_speed", dev.state.get("wind_speed"));
        } else if (SWEEPER.equals(kind) && type.equals("sweep_robot")) {
            if (name.equals("power")) {
                dev.on = !dev.on;
            } else if (!dev.on || !SWEEPER_KEYS.contains(name)) {
                return null;
            } else {
                dev.state.put("mode", name);
            }
            return new JSONObject().put("power", dev.on ? 1 : 0).put("mode", dev.state.get("mode"));
        } else if (PANEL.equals(kind) && type.equals("rf433_relay")) {
            int channel = PANEL_KEYS.indexOf(cmd.optInt("key")) + 1;
            if (channel == 0 || !(name.equals("open") || name.equals("close"))) {
                return null;
            }
            dev.state.put("status_" + channel, name.equals("open") ? 1 : 0);
            dev.on = dev.state.containsValue(1);
            return new JSONObject().put("status_" + channel, dev.state.get("status_" + channel));
        }
        return null;
    }

    private static SmartHomeCloud.Dev appliance(SmartHomeCloud.Dev remote, String id, String name, String locate,
            String kind, String factory, String model, String rcModel) {
        SmartHomeCloud.Dev dev = new SmartHomeCloud.Dev(id, REMOTE_CONTROL, remote.productCode, name, locate,
                remote.addr, remote.chipId, model);
        dev.state.put("ctl_type", kind);
        dev.state.put("ctl_factory", factory);
        dev.state.put("ctl_model", model);
        dev.state.put("ctl_rc_model", rcModel);
        if (TV.equals(kind)) {
            dev.state.put("volume", 20);
        } else if (SWEEPER.equals(kind)) {
            dev.state.put("mode", "");
        } else if (PANEL.equals(kind)) {
            for (int channel = 1; channel <= PANEL_KEYS.size(); channel++) {
                dev.state.put("status_" + channel, 0);
                dev.state.put("name_" + channel, "");
            }
        }
        return dev;
    }

    /** The remote controller (not an appliance) with this id, or null. */
    private SmartHomeCloud.Dev remote(String id) {
        SmartHomeCloud.Dev dev = home.device(id);
        return dev != null && dev.type == REMOTE_CONTROL && !dev.state.containsKey("ctl_type") ? dev : null;
    }

    private SmartHomeCloud.Dev remoteByAddr(String addr) {
        for (SmartHomeCloud.Dev dev : home.dumbDevs) {
            if (dev.addr.equals(addr) && remote(dev.id) != null) {
                return dev;
            }
        }
        return null;
    }

    /** The code file of a model of the brand (of any kind when kind is null), or null. */
    private static String[] code(String kind, String brand, String model) {
        for (String[] code : CODES) {
            if ((kind == null || code[0].equals(kind)) && code[1].equals(brand) && code[3].equals(model)) {
                return code;
            }
        }
        return null;
    }

    private static String[] file(String name) {
        for (String[] code : CODES) {
            if (code[2].equals(name)) {
                return code;
            }
        }
        return null;
    }
}
