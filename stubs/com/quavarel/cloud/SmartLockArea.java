// The smart lock in the cloud stand-in (door lock 270): its open and alarm records and clearing its alarm
// (app/v2/svc_smart_lock.php qry.open_door, qry.door_alarm, clear.alarm) and the hub's commands to it (ctl.cmd
// general: query, and the temporary password set_pwd "time_min:60,count:1,pwd:123456" / query_pwd / clear_pwd);
// it and the gate lock 271 (product 2001) take the open API's commands (cmd_type wise_lock: open and close with the
// lock's own password, reset_pwd from the password to pwd_new; ret 2 for a wrong password), an open by app kept in
// the lock's open records.
package com.quavarel.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartLockArea implements SmartHomeCloud.Area {

    private static final int SMART_LOCK = 46;
    private static final int RET_PASSWORD_ERROR = 2;
    private static final Map<SmartHomeCloud, SmartLockArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud.Dev lock;
    /** {type, create_time}, newest first. */
    private final List<JSONObject> openRecords = new CopyOnWriteArrayList<JSONObject>();
    private final List<JSONObject> alarmRecords = new CopyOnWriteArrayList<JSONObject>();
    private final SmartHomeCloud.Dev gate;
    private final List<JSONObject> gateOpenRecords = new CopyOnWriteArrayList<JSONObject>();
    /** The temporary password: pwd, count left, valid until (ms); null when none. */
    private volatile String tempPwd;
    private volatile int tempCount;
    private volatile long tempUntil;

    SmartLockArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        lock = new SmartHomeCloud.Dev("270", SMART_LOCK, 1561, "Door lock", "客厅", "1a70", "00124b0001a1b270", "QD-1");
        lock.state.put("alarm", false);
        lock.state.put("alarm_time", "2026-01-02 09:30:00");
        lock.state.put("pwd", "123456");
        home.dumbDevs.add(lock);
        gate = new SmartHomeCloud.Dev("271", SMART_LOCK, 2001, "Gate lock", "客厅", "1a71", "00124b0001a1b271", "QD-2");
        gate.state.put("alarm", false);
        gate.state.put("alarm_time", "2026-01-02 09:00:00");
        gate.state.put("pwd", "123456");
        home.dumbDevs.add(gate);
        try {
            openRecords.add(new JSONObject().put("type", "Fingerprint").put("create_time", "2026-01-02 18:05:00"));
            openRecords.add(new JSONObject().put("type", "Password").put("create_time", "2026-01-02 08:10:00"));
            alarmRecords.add(new JSONObject().put("type", "Pry alarm").put("create_time", "2026-01-02 09:30:00"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (!event.startsWith("app/v2/svc_smart_lock.php ")) {
            return null;
        }
        if (gate.id.equals(query.get("DEV_ID")) && event.endsWith(" qry.open_door")) {
            return SmartHomeCloud.result(0, "ok").put("door_list", new JSONArray(gateOpenRecords));
        }
        if (!lock.id.equals(query.get("DEV_ID"))) {
            return SmartHomeCloud.result(404, "unknown device");
        }
        if (event.endsWith(" qry.open_door")) {
            return SmartHomeCloud.result(0, "ok").put("door_list", new JSONArray(openRecords));
        } else if (event.endsWith(" qry.door_alarm")) {
            return SmartHomeCloud.result(0, "ok").put("door_list", new JSONArray(alarmRecords));
        } else if (event.endsWith(" clear.alarm")) {
            lock.state.put("alarm", false);
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        if ((dev == gate || dev == lock) && "wise_lock".equals(cmd.optString("cmd_type"))) {
            return lockCommand(dev, cmd);
        }
        if (dev != lock || !"general".equals(cmd.optString("cmd_type"))) {
            return null;
        }
        String name = cmd.optString("cmd");
        if (name.equals("query")) {
            return new JSONObject().put("status", dev.on ? 1 : 0);
        } else if (name.equals("set_pwd")) {
            // "time_min:60,count:1,pwd:123456"
            Map<String, String> values = new HashMap<String, String>();
            for (String part : cmd.optString("cmd_content").split(",")) {
                String[] keyValue = part.split(":");
                values.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
            }
            String pwd = values.get("pwd");
            if (pwd == null || !pwd.matches("[0-9]{6}") || !values.containsKey("time_min")
                    || !values.containsKey("count")) {
                return null;
            }
            tempPwd = pwd;
            tempCount = Integer.parseInt(values.get("count"));
            tempUntil = System.currentTimeMillis() + Integer.parseInt(values.get("time_min")) * 60000L;
            return new JSONObject().put("status", dev.on ? 1 : 0);
        } else if (name.equals("query_pwd")) {
            long left = (tempUntil - System.currentTimeMillis()) / 60000L;
            boolean valid = tempPwd != null && tempCount > 0 && left > 0;
            return new JSONObject().put("pwd", valid ? tempPwd : "").put("left_time", valid ? left : 0)
                    .put("left_count", valid ? tempCount : 0);
        } else if (name.equals("clear_pwd")) {
            tempPwd = null;
            return new JSONObject().put("status", dev.on ? 1 : 0);
        }
        return null;
    }

    private JSONObject lockCommand(SmartHomeCloud.Dev dev, JSONObject cmd) throws JSONException {
        String name = cmd.optString("cmd");
        if (!dev.state.get("pwd").equals(cmd.optString("pwd"))) {
            return new JSONObject().put("ret", RET_PASSWORD_ERROR);
        }
        if (name.equals("open")) {
            dev.on = true;
            (dev == gate ? gateOpenRecords : openRecords).add(0, new JSONObject().put("type", "App")
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        } else if (name.equals("close")) {
            dev.on = false;
        } else if (name.equals("reset_pwd")) {
            dev.state.put("pwd", cmd.optString("pwd_new"));
        } else {
            return null;
        }
        return new JSONObject().put("status", dev.on ? 1 : 0);
    }

    /** Whether cloud's gate lock (271) is open. */
    public static boolean gateOpen(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud).gate.on;
        }
    }

    /** The password of cloud's gate lock (271). */
    public static String gatePassword(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return (String) AREAS.get(cloud).gate.state.get("pwd");
        }
    }

    /** The temporary password cloud's lock holds, or null. */
    public static String temporaryPassword(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud).tempPwd;
        }
    }

}
