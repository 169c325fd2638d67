// The hub's pairing in the cloud stand-in: a device the hub finds is pushed to the home's members (new_dev) and
// kept until one of them confirms it (wise/v3/new_dev_confirm.php dev.confirm with its chip id, name and location),
// which adds it to the home's devices.
package com.quavarel.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HubArea implements SmartHomeCloud.Area {

    private static final Map<SmartHomeCloud, HubArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud.Home home;
    /** Devices the hub found, by chip id, not yet confirmed. */
    private final Map<String, SmartHomeCloud.Dev> found = new ConcurrentHashMap<String, SmartHomeCloud.Dev>();
    private final AtomicInteger ids = new AtomicInteger(400);

    HubArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        this.home = home;
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    private static HubArea area(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud);
        }
    }

    /** The hub of cloud's home found a device: kept and pushed (new_dev) to the home's members. */
    public static void reportFound(SmartHomeCloud cloud, String chipId, int type, int productCode, String name)
            throws JSONException {
        HubArea area = area(cloud);
        String id = String.valueOf(area.ids.incrementAndGet());
        SmartHomeCloud.Dev dev = new SmartHomeCloud.Dev(id, type, productCode, name, "", "1a" + id, chipId, "QN-1");
        area.found.put(chipId, dev);
        JSONObject msg = new JSONObject().put("cmd_type", "new_dev").put("cmd", "found").put("msg_type", "found")
                .put("trans_id", chipId).put("chip_id", chipId).put("dev_name", name).put("dev_type", type)
                .put("product_code", productCode).put("dev_addr", dev.addr)
                .put("send_time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        cloud.push(SmartHomeCloud.MODULE_ACCOUNT, msg);
        cloud.push(SmartHomeCloud.MOBILE, msg);
    }

    /** The home's device with the chip id, or null. */
    public static String deviceLocation(SmartHomeCloud cloud, String chipId) {
        for (SmartHomeCloud.Dev dev : area(cloud).home.dumbDevs) {
            if (dev.chipId.equals(chipId)) {
                return dev.locate;
            }
        }
        return null;
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("wise/v3/new_dev_confirm.php dev.confirm")) {
            SmartHomeCloud.Dev dev = found.remove(String.valueOf(query.get("CHIP_ID")));
            if (dev == null) {
                return SmartHomeCloud.result(404, "no such device found");
            }
            dev.name = query.get("DEV_NAME");
            dev.locate = query.get("DEV_LOCATE");
            home.dumbDevs.add(dev);
            return SmartHomeCloud.result(0, "ok").put("dev_id", dev.id).put("dev_addr", dev.addr)
                    .put("dev_name", dev.name);
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
