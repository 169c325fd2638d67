// The open API of the smart-home cloud (api_svc, the SDK's MultipleHubApi) in the cloud stand-in: a token for a
// user's mobile and password (app/auth) and the commands sent with it to a device of the user's home
// (app/sendcmd/dump), which the hub carries out as it does the ctl.cmd commands (the areas' command). Replies are
// {"code": 100000 (success) / 100002 (token unknown or expired) / 100001 (refused), "msg", "data"}; the data of a
// command holds the hub's "ret" (0 = done, or the device's refusal) and the device's reply. The linkage events
// (app/event/add, del, qry): a scene run when a device of the user's home triggers the event, listed by device.
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleHubArea implements SmartHomeCloud.Area {

    private static final int CODE_OK = 100000;
    private static final int CODE_REFUSED = 100001;
    private static final int CODE_TOKEN_EXPIRED = 100002;
    private static final int RET_REFUSED = 404;
    private static final long EXPIRES_SECONDS = 7200;

    private static final Map<SmartHomeCloud, MultipleHubArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud cloud;
    private final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    private final AtomicInteger eventIds = new AtomicInteger(1);
    /** token -> the user it was given to */
    private final Map<String, SmartHomeCloud.User> tokens = new ConcurrentHashMap<String, SmartHomeCloud.User>();

    MultipleHubArea(SmartHomeCloud cloud) {
        this.cloud = cloud;
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("app/auth")) {
            SmartHomeCloud.User member = body == null ? null : cloud.user(body.optString("mobile"));
            if (member == null || !member.passwordMd5.equals(body.optString("password"))) {
                return reply(CODE_REFUSED, "wrong mobile or password", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, member);
            return reply(CODE_OK, "success", new JSONObject().put("token", token).put("expires", EXPIRES_SECONDS));
        } else if (event.equals("app/sendcmd/dump")) {
            SmartHomeCloud.User member = body == null ? null : tokens.get(body.optString("token"));
            if (member == null || !member.mobile.equals(body.optString("mobile"))) {
                return reply(CODE_TOKEN_EXPIRED, "token expired", null);
            }
            SmartHomeCloud.Dev dev = member.home.device(body.optString("dump_dev_id"));
            JSONObject cmd = body.optJSONObject("send_cmd");
            JSONObject data = dev == null || cmd == null ? null : cloud.apply(member.home, dev, cmd);
            return reply(CODE_OK, "success", data == null ? new JSONObject().put("ret", RET_REFUSED)
                    : data.put("ret", data.optInt("ret")));
        } else if (event.startsWith("app/event/")) {
            SmartHomeCloud.User member = body == null ? null : tokens.get(body.optString("token"));
            if (member == null || !member.mobile.equals(body.optString("mobile"))) {
                return reply(CODE_TOKEN_EXPIRED, "token expired", null);
            }
            if (event.equals("app/event/add")) {
                if (member.home.device(body.optString("dev_id")) == null) {
                    return reply(CODE_REFUSED, "unknown device", null);
                }
                JSONObject added = new JSONObject().put("event_id", eventIds.getAndIncrement())
                        .put("event_name", body.optString("event_name")).put("dev_id", body.optInt("dev_id"))
                        .put("scene_id", body.optInt("scene_id")).put("double_exec", body.optInt("double_exec"))
                        .put("event", body.optString("event"));
                events.add(added);
                return reply(CODE_OK, "success", added);
            } else if (event.equals("app/event/del")) {
                for (JSONObject e : events) {
                    if (e.getInt("event_id") == body.optInt("event_id")) {
                        events.remove(e);
                        return reply(CODE_OK, "success", null);
                    }
                }
                return reply(CODE_REFUSED, "unknown event", null);
            } else if (event.equals("app/event/qry")) {
                JSONArray list = new JSONArray();
                for (JSONObject e : events) {
                    if (e.getInt("dev_id") == body.optInt("dev_id")) {
                        list.put(e);
                    }
                }
                return new JSONObject().put("code", CODE_OK).put("msg", "success").put("data", list);
            }
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }

    /** The linkage events cloud holds (event_id, event_name, dev_id, scene_id, double_exec, event). */
    public static List<JSONObject> events(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud).events;
        }
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? reply : reply.put("data", data);
    }
}
