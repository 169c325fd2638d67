// Stand-in for the robot cloud's action library (part of the robot cloud server): the actions robots of a type can
// perform, grouped in classifications (R_SearchActionLibs_V3: the fixed ones with their actions; R_SearchActionLibs_V1:
// a page of the actions of a type), their likes (R_ActionLibs_dianzan) and comments (R_Get_Robot_DZ_Comment_V1,
// R_Add_Robot_DZ_Comment_V1), from the actions and comments it holds.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActionLibraryArea implements RobotCloud.Area {

    /** Actions: {_id, Name, Img_url, DownCount, FabulousCount, type, Device_TypeId}. */
    public final List<JSONObject> actions = new ArrayList<JSONObject>();
    /** Comments: {_id, Robot_DZ_Id, CreateUser, Context, CreateTIme, FabulousCount}. */
    public final List<JSONObject> comments = new ArrayList<JSONObject>();

    public synchronized void seed() {
        actions.clear();
        comments.clear();
        try {
            action("act1", "Wave hello", "Dance", 5);
            action("act2", "Little swan", "Dance", 2);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void action(String id, String name, String type, int likes) throws Exception {
        actions.add(new JSONObject().put("_id", id).put("Name", name).put("Img_url", "").put("DownCount", 0)
                .put("FabulousCount", likes).put("type", type).put("Device_TypeId", AccountArea.MANDI_TYPE));
    }

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "R_SearchActionLibs_V3": {
                // the newest recommended, then the classifications by type
                JSONArray all = ofType(params.optInt("DeviceTypeId"), null);
                JSONArray classifications = new JSONArray()
                        .put(new JSONObject().put("Name", "\u6700\u65b0\u63a8\u8350").put("IsTypeName", false).put("Data", all));
                for (int i = 0; i < all.length(); i++) {
                    String type = all.getJSONObject(i).getString("type");
                    if (!classifications.toString().contains("\"Name\":\"" + type + "\"")) {
                        classifications.put(new JSONObject().put("Name", type).put("IsTypeName", true));
                    }
                }
                return classifications.toString();
            }
            case "R_SearchActionLibs_V1": {
                JSONObject opt = params.getJSONObject("opt");
                JSONArray found = ofType(opt.optInt("Device_TypeId"), opt.optString("type"));
                int size = opt.optInt("PageSize", 20);
                JSONArray rows = new JSONArray();
                for (int i = (opt.optInt("PageIndex", 1) - 1) * size; i < Math.min(found.length(), opt.optInt("PageIndex", 1) * size); i++) {
                    rows.put(found.get(i));
                }
                return new JSONObject().put("total", found.length()).put("rows", rows).toString();
            }
            case "R_ActionLibs_dianzan":
                for (JSONObject action : actions) {
                    if (action.getString("_id").equals(params.optString("_id"))) {
                        action.put("FabulousCount", action.getInt("FabulousCount") + 1);
                        return action.getString("_id");
                    }
                }
                return "";
            case "R_Get_Robot_DZ_Comment_V1": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject comment : comments) {
                    if (comment.getString("Robot_DZ_Id").equals(params.optString("Robot_DZ_Id"))) {
                        found.add(comment);
                    }
                }
                int size = params.optInt("PageCount", 20);
                int from = (params.optInt("PageIndex", 1) - 1) * size;
                return new JSONObject().put("total", found.size())
                        .put("rows", new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))))
                        .toString();
            }
            case "R_Add_Robot_DZ_Comment_V1": {
                JSONObject comment = new JSONObject().put("_id", UUID.randomUUID().toString())
                        .put("Robot_DZ_Id", params.optString("Robot_DZ_Id")).put("CreateUser", params.optString("CreateUser"))
                        .put("Context", params.optString("Context")).put("FabulousCount", 0)
                        .put("CreateTIme", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                comments.add(comment);
                return comment.getString("_id");
            }
            default:
                return null;
        }
    }

    /** The actions robots of this type perform (of this classification type when it is not null). */
    private JSONArray ofType(int deviceType, String type) {
        JSONArray found = new JSONArray();
        for (JSONObject action : actions) {
            if (action.optInt("Device_TypeId") == deviceType && (type == null || type.equals(action.optString("type")))) {
                found.put(action);
            }
        }
        return found;
    }
}
