// The cloud's device editing (dump_dev.php home_device.modify / del.dump_dev, wise_dev.php modify.dev / del.dev) and
// the device status sync it pushes (dev.sync usability / unuse) when the hub reports a device on- or offline, with a
// desk lamp (301) of its own to edit and delete.
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManageArea implements SmartHomeCloud.Area {

    private static final int RET_UNKNOWN_DEVICE = 404;
    private static final Map<SmartHomeCloud, DeviceManageArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud.Home home;

    DeviceManageArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        this.home = home;
        SmartHomeCloud.Dev lamp = new SmartHomeCloud.Dev("301", 21, 2101, "Desk lamp", "书房", "1a31",
                "00124b0001a1b301", "QL-1");
        lamp.on = true;
        home.dumbDevs.add(lamp);
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    /**
     * The hub reports a device of cloud's home on- or offline: the cloud keeps it and pushes the status sync
     * (dev.sync usability / unuse) to the home's members.
     */
    public static void reportOnline(SmartHomeCloud cloud, String devId, boolean online) throws JSONException {
        DeviceManageArea area;
        synchronized (AREAS) {
            area = AREAS.get(cloud);
        }
        SmartHomeCloud.Dev dev = area.home.device(devId);
        dev.online = online;
        JSONObject msg = new JSONObject().put("cmd_type", "dev.sync").put("cmd", online ? "usability" : "unuse")
                .put("cmd_content", new JSONObject().put("dev_id", dev.id).put("dev_type", dev.type));
        cloud.push(SmartHomeCloud.MODULE_ACCOUNT, msg);
        cloud.push(SmartHomeCloud.MOBILE, msg);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("dump_dev.php home_device.modify")) {
            return modify(home.dumbDevs, body.optString("id"), body);
        } else if (event.equals("wise_dev.php modify.dev")) {
            return modify(home.wiseDevs, body.optString("dev_id"), body);
        } else if (event.equals("dump_dev.php del.dump_dev")) {
            return delete(home.dumbDevs, query.get("DEV_ID"));
        } else if (event.equals("wise_dev.php del.dev")) {
            return delete(home.wiseDevs, query.get("DEV_ID"));
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }

    private static JSONObject modify(List<SmartHomeCloud.Dev> devs, String id, JSONObject body) {
        SmartHomeCloud.Dev dev = find(devs, id);
        if (dev == null) {
            return SmartHomeCloud.result(RET_UNKNOWN_DEVICE, "unknown device");
        }
        dev.name = body.optString("dev_name", dev.name);
        dev.locate = body.optString("dev_locate", dev.locate);
        return SmartHomeCloud.result(0, "ok");
    }

    private static JSONObject delete(List<SmartHomeCloud.Dev> devs, String id) {
        SmartHomeCloud.Dev dev = find(devs, id);
        if (dev == null) {
            return SmartHomeCloud.result(RET_UNKNOWN_DEVICE, "unknown device");
        }
        devs.remove(dev);
        return SmartHomeCloud.result(0, "ok");
    }

    private static SmartHomeCloud.Dev find(List<SmartHomeCloud.Dev> devs, String id) {
        for (SmartHomeCloud.Dev dev : devs) {
            if (dev.id.equals(id)) {
                return dev;
            }
        }
        return null;
    }
}
