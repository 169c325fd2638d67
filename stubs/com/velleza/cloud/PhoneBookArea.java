// Stand-in for the robot cloud's phone book of a robot (part of the robot cloud server): the numbers, names and
// icons (base64 pictures) the app saves with SHX520SetPhoneBook_V2 are kept per robot and read back with
// SHX520GetPhoneBook_V2; a robot not yet set has an empty book.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneBookArea implements RobotCloud.Area {

    /** Serial number -> the robot's phone book (PL, Name, Icon: lists of the same length). */
    public final Map<String, JSONObject> books = new ConcurrentHashMap<String, JSONObject>();

    @Override
    public Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "SHX520GetPhoneBook_V2": {
                String serial = params.optString("Serialnumber");
                JSONObject book = books.get(serial);
                return (book != null ? book : new JSONObject().put("_id", serial).put("PL", new JSONArray())
                        .put("Name", new JSONArray()).put("Icon", new JSONArray())).toString();
            }
            case "SHX520SetPhoneBook_V2": {
                JSONObject entity = params.getJSONObject("entity");
                books.put(entity.getString("_id"), entity);
                return "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f"; // "command submitted"
            }
            default:
                return null;
        }
    }
}
