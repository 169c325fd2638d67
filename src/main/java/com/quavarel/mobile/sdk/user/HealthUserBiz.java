package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.result.BizResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康设备(体重秤, 血糖仪等)通道与家庭成员的绑定服务, 接口格式同{@link UserControlDevBiz}
 */
public class HealthUserBiz {

    private static final String TAG = "HealthUserBiz";

    /**
     * 查询健康设备与成员的关联列表
     * @param token 会话ID
     */
    public static BizResponse<List<UserControlDev>> queryRelatedUsers(String token) {
        BizResponse<List<UserControlDev>> response = new BizResponse<List<UserControlDev>>();
        HttpResult result;
        try {
            result = HttpClient.post(makeUrl("qry.udr", token), makeBody());
        } catch (JSONException e) {
            AppLog.error(TAG, e);
            response.errCode = 601;
            return response;
        }
        AppLog.debug(TAG, "queryRelatedUsers() code=" + result.code + ", msg=" + result.message);

        response.errCode = result.code;
        response.errMsg = result.message;
        if (!result.isSuccess()) {
            return response;
        }

        try {
            JSONObject jo = (JSONObject) result.data;
            List<UserControlDev> list = new ArrayList<UserControlDev>();
            if (jo.getInt("count") > 0) {
                JSONArray udrArray = jo.getJSONArray("udr_list");
                for (int i = 0; i < udrArray.length(); i++) {
                    JSONObject item = udrArray.getJSONObject(i);

                    UserControlDev entry = new UserControlDev();
                    entry.user_id = item.getString("user_id");
                    entry.dev_id = item.getInt("dev_id");
                    entry.dev_channel = item.getInt("dev_channel");
                    list.add(entry);
                }
            }
            response.data = list;
        } catch (JSONException e) {
            AppLog.error(TAG, e);
            response.errCode = 600;
        }
        return response;
    }

    /**
     * 把健康设备的通道关联到成员(已有关联时修改)
     * @param token 会话ID
     */
    public static BizResponse relateDev(String token, String userId, String devId, int devChannel) {
        BizResponse response = new BizResponse();
        HttpResult result;
        try {
            JSONObject json = makeBody();
            json.put("user_id", userId);
            json.put("dev_id", devId);
            json.put("dev_channel", devChannel);
            result = HttpClient.post(makeUrl("set.udr", token), json);
        } catch (JSONException e) {
            AppLog.error(TAG, e);
            response.errCode = 601;
            return response;
        }
        AppLog.debug(TAG, "relateDev() code=" + result.code + ", msg=" + result.message);

        response.errCode = result.code;
        response.errMsg = result.message;
        return response;
    }

    /**
     * 解除健康设备通道与成员的关联
     * @param token 会话ID
     */
    public static BizResponse unrelateDev(String token, UserControlDev uc) {
        BizResponse response = new BizResponse();
        HttpResult result;
        try {
            JSONObject json = makeBody();
            json.put("user_id", uc.user_id);
            json.put("dev_id", uc.dev_id);
            json.put("dev_channel", uc.dev_channel);
            result = HttpClient.post(makeUrl("del.udr", token), json);
        } catch (JSONException e) {
            AppLog.error(TAG, e);
            response.errCode = 601;
            return response;
        }
        AppLog.debug(TAG, "unrelateDev() code=" + result.code + ", msg=" + result.message);

        response.errCode = result.code;
        response.errMsg = result.message;
        return response;
    }

    private static String makeUrl(String eventId, String token) {
        UserInfo user = UserManager.getCurrentUser();
        return AppEnv.HEALTH_DEV_DING_URL + "?eventID=" + eventId
                + "&MOBILE=" + user.getMobile()
                + "&HOME_ID=" + user.getHomeId()
                + "&APP_ID=" + AppEnv.APP_ID
                + "&SID=" + token
                + "&CID=" + AppEnv.CHANNEL_ID;
    }

    private static JSONObject makeBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mobile", UserManager.getCurrentUser().getMobile());
        return json;
    }
}
