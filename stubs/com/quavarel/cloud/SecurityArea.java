// The home's security in the cloud stand-in: the security service (home_scene.php qry.svc for scene_type 9, its
// status the hub's arming: ctl.cmd security open / close), the security devices' alarm snapshot
// (sensor_control.php qry.ultra_snapshot), a sensor's trigger history (ultra.query) and clearing alarms
// (clear.ultra), with a door sensor (260) and a smoke sensor (261). A sensor the hub reports triggered is recorded
// and, while armed, raised as an alarm pushed to the home's members (alarm trigger).
package com.quavarel.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityArea implements SmartHomeCloud.Area {

    private static final int BODY_SENSOR = 15;
    private static final int GAS_SENSOR = 35;
    private static final int SMOKE_SENSOR = 36;
    private static final int DOOR_SENSOR = 37;
    private static final int SMART_LOCK = 46;
    private static final Map<SmartHomeCloud, SecurityArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud.Home home;
    private volatile boolean armed;
    /** The sensors' triggers, oldest first: {dev_id, send_time, dev_locate}. */
    private final List<JSONObject> triggers = new CopyOnWriteArrayList<JSONObject>();

    SecurityArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        this.home = home;
        home.dumbDevs.add(sensor("260", DOOR_SENSOR, 3701, "Front door sensor", "1a60"));
        home.dumbDevs.add(sensor("261", SMOKE_SENSOR, 3601, "Kitchen smoke sensor", "1a61"));
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    private static SmartHomeCloud.Dev sensor(String id, int type, int productCode, String name, String addr) {
        SmartHomeCloud.Dev dev = new SmartHomeCloud.Dev(id, type, productCode, name, "客厅", addr,
                "00124b0001a1b" + id, "QA-1");
        dev.state.put("alarm", false);
        dev.state.put("alarm_time", "2026-01-01 08:00:00");
        return dev;
    }

    /** Whether the hub of cloud's home is armed. */
    public static boolean isArmed(SmartHomeCloud cloud) {
        return area(cloud).armed;
    }

    /** Whether the device of cloud's home is alarming. */
    public static boolean isAlarming(SmartHomeCloud cloud, String devId) {
        return Boolean.TRUE.equals(area(cloud).home.device(devId).state.get("alarm"));
    }

    /**
     * The hub reports the sensor triggered: the cloud records it and, while armed, raises its alarm and pushes it
     * (alarm trigger) to the home's members.
     */
    public static void reportTriggered(SmartHomeCloud cloud, String devId) throws JSONException {
        SecurityArea area = area(cloud);
        SmartHomeCloud.Dev dev = area.home.device(devId);
        Date now = new Date();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        area.triggers.add(new JSONObject().put("dev_id", dev.id).put("send_time", time).put("dev_locate", dev.locate));
        if (!area.armed) {
            return;
        }
        dev.state.put("alarm", true);
        dev.state.put("alarm_time", time);
        JSONObject msg = new JSONObject().put("cmd_type", "alarm").put("cmd", "trigger")
                .put("msg_title", dev.name).put("msg_content", dev.name + " triggered")
                .put("cmd_content", new JSONObject().put("dev_id", dev.id)
                        .put("send_time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now)));
        cloud.push(SmartHomeCloud.MODULE_ACCOUNT, msg);
        cloud.push(SmartHomeCloud.MOBILE, msg);
    }

    private static SecurityArea area(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("home_scene.php qry.svc") && body != null && "9".equals(body.optString("scene_type"))) {
            JSONObject service = new JSONObject().put("scene_id", "290").put("scene_type", "9")
                    .put("scene_name", "Security").put("scene_logo", "0").put("scene_status", armed ? 1 : 0)
                    .put("is_default", 1).put("exec_mode", "1").put("notify_url", "")
                    .put("depend_dev_list", new JSONArray()).put("scene_script", "");
            return SmartHomeCloud.result(0, "ok").put("scene_list", new JSONArray().put(service));
        } else if (event.equals("sensor_control.php qry.ultra_snapshot")) {
            JSONArray sensors = new JSONArray();
            for (SmartHomeCloud.Dev dev : home.dumbDevs) {
                if (isSecurityDevice(dev)) {
                    sensors.put(new JSONObject().put("dev_id", dev.id)
                            .put("status", Boolean.TRUE.equals(dev.state.get("alarm")) ? 1 : 0)
                            .put("send_time", dev.state.get("alarm_time")));
                }
            }
            return SmartHomeCloud.result(0, "ok").put("sensors", sensors);
        } else if (event.equals("sensor_control.php ultra.query")) {
            JSONArray sensors = new JSONArray();
            for (int i = triggers.size() - 1; i >= 0; i--) {
                if (triggers.get(i).getString("dev_id").equals(query.get("DEV_ID"))) {
                    sensors.put(triggers.get(i));
                }
            }
            return SmartHomeCloud.result(0, "ok").put("sensors", sensors);
        } else if (event.equals("sensor_control.php clear.ultra")) {
            String devId = query.get("DEV_ID");
            for (SmartHomeCloud.Dev dev : home.dumbDevs) {
                if (dev.type != SMART_LOCK && isSecurityDevice(dev) && (devId == null || dev.id.equals(devId))) {
                    dev.state.put("alarm", false);
                }
            }
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    private static boolean isSecurityDevice(SmartHomeCloud.Dev dev) {
        return dev.type == BODY_SENSOR || dev.type == GAS_SENSOR || dev.type == SMOKE_SENSOR || dev.type == DOOR_SENSOR
                || dev.type == SMART_LOCK;
    }

    /** The hub's arming (cmd_type security, open / close). */
    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if (!dev.hub || !"security".equals(cmd.optString("cmd_type"))) {
            return null;
        }
        String name = cmd.optString("cmd");
        if (!name.equals("open") && !name.equals("close")) {
            return null;
        }
        armed = name.equals("open");
        return new JSONObject().put("status", armed ? 1 : 0);
    }
}
