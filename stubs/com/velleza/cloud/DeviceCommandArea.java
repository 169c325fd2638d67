// Stand-in for the robot cloud's device commands (part of the robot cloud server): SHX520_Send_Device_Command(_V2)
// hands a command's bytes on to the robot (kept here per robot, decoded, as the robot took them) and V2 also keeps
// the data the app caches with it under its key (Cache_Desc); SHX_Get_Device_CommandData answers the cached data of
// the keys asked. A robot offline takes no command. Seeded with the robot's learnt infrared appliances and one automatic patrol route.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceCommandArea implements RobotCloud.Area {

    private static final String DONE = "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f"; // 命令提交成功

    /** Serial number -> key -> cached data. */
    public final Map<String, Map<String, String>> caches = new ConcurrentHashMap<String, Map<String, String>>();
    /** Serial number -> the commands' data the robot took, as text. */
    public final Map<String, List<String>> sent = new ConcurrentHashMap<String, List<String>>();

    /** false: the robot is offline, its commands are refused. */
    public volatile boolean online = true;

    public void seed() throws Exception {
        online = true;
        caches.clear();
        sent.clear();
        JSONArray appliances = new JSONArray()
                .put(new JSONObject().put("name", "Living room TV").put("index", 1).put("infraredType", "TV"))
                .put(new JSONObject().put("name", "Bedroom AC").put("index", 1).put("infraredType", "Arc"));
        JSONObject route = new JSONObject().put("trail_name", "Night round").put("trailVOList", new JSONArray()
                .put(new JSONObject().put("name", "Door").put("action_type", "text").put("content", "Hello")
                        .put("task_before", "head_left*"))
                .put(new JSONObject().put("name", "Window").put("action_type", "text").put("content", "Bye")
                        .put("task_before", "head_right*")));
        cache(RobotCloud.ROBOT_SERIAL).put("RemoteControlData", appliances.toString());
        cache(RobotCloud.ROBOT_SERIAL).put(RobotCloud.LOGIN_NAME + "_" + RobotCloud.ROBOT_SERIAL + "_Trail_List_Auto",
                new JSONObject().put("taskList", new JSONArray().put(route)).toString());
    }

    private Map<String, String> cache(String serialNumber) {
        Map<String, String> cache = caches.get(serialNumber);
        if (cache == null) {
            caches.put(serialNumber, cache = new ConcurrentHashMap<String, String>());
        }
        return cache;
    }

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        String serialNumber = params.optString("Serialnumber");
        switch (api) {
            case "SHX_Get_Device_CommandData": {
                JSONArray keys = params.getJSONArray("keylist");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < keys.length(); i++) {
                    String data = cache(serialNumber).get(keys.getString(i));
                    if (data != null) {
                        rows.put(new JSONObject().put("Serialnumber", serialNumber).put("Key", keys.getString(i))
                                .put("Conntext", data));
                    }
                }
                return rows.toString();
            }
            case "SHX520_Send_Device_Command_V2":
                if (online && params.has("Cache_Desc")) {
                    cache(serialNumber).put(params.getString("Cache_Desc"), params.optString("Cache_DataSre"));
                }
                // fall through: the command goes to the robot
            case "SHX520_Send_Device_Command": {
                if (!online) {
                    return "\u8bbe\u5907\u4e0d\u5728\u7ebf"; // 设备不在线
                }
                JSONArray data = params.optJSONArray("Data");
                byte[] bytes = new byte[data == null ? 0 : data.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) data.getInt(i);
                }
                if (!sent.containsKey(serialNumber)) {
                    sent.put(serialNumber, new CopyOnWriteArrayList<String>());
                }
                sent.get(serialNumber).add(new String(bytes, StandardCharsets.UTF_8));
                return DONE;
            }
            default:
                return null;
        }
    }
}
