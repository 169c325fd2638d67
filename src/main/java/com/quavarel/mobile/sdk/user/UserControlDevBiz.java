/*
 * Reads, adds and removes a user's device-control records on the user-control service. All three
 * methods share one query layout: eventID plus mobile, home id, app id, session id and channel id,
 * taken from the given UserInfo and from AppEnv. They differ only in eventID and in the JSON body
 * they post. The query method replaces a successful result's data with a list of UserControlDev
 * built from the response, and every method reports a local exception as code 130.
 */
package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户控制的设备
 */
public class UserControlDevBiz {

    /**
     * @return List<UserControlDev>
     */
    public static HttpResult getUserControlDevList(UserInfo userInfo) {
        // Unlike UserBiz, these methods take the user as a parameter instead of reading it from
        // UserManager.
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_CONTROL_URL);
        sb.append("?eventID=qry.udr");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&HOME_ID=" + userInfo.getHomeId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = sb.toString();
        AppLog.debug("UserControlDevBiz", "getUserControlDevList() complete_url：" + maskSessionId(tmpSendUrl));

        HttpResult result = new HttpResult();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getMobile());
            AppLog.debug("UserControlDevBiz", "getUserControlDevList() json_req：" + json);
            result = HttpClient.post(tmpSendUrl, json);

            // Only a successful result is parsed; otherwise data is returned exactly as HttpClient
            // produced it.
            if (result.isSuccess()) {
                List<UserControlDev> list = new ArrayList<UserControlDev>();
                // The response JSON is taken out before data is overwritten, so callers receive a
                // List<UserControlDev> instead of the raw object.
                JSONObject jo = (JSONObject) result.data;
                result.data = list;

                int count = jo.getInt("count");
                // udr_list is read only when count is positive, so a count of 0 gives an empty
                // list even if that key is missing; the loop then follows the array length, not
                // count.
                if (count > 0) {
                    JSONArray udrArray = jo.getJSONArray("udr_list");
                    for (int i = 0; i < udrArray.length(); i++) {
                        JSONObject item = udrArray.getJSONObject(i);

                        UserControlDev entry = new UserControlDev();
                        // getString and getInt throw on a missing or mistyped key; because data
                        // already holds the list, the catch returns code 130 together with the
                        // entries added so far.
                        entry.user_id = item.getString("user_id");
                        entry.dev_id = item.getInt("dev_id");
                        entry.dev_channel = item.getInt("dev_channel");
                        list.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("UserControlDevBiz", e);
            // 130 overwrites whatever code the request itself returned.
            result.code = 130;
        }
        return result;
    }

    /**
     * The body carries the target user, device id and channel along with the caller's mobile,
     * while the query identifies the caller through its session.
     */
    public static HttpResult setUserControlDev(UserInfo userInfo,
                                               String userId, String devId, int devChannel) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_CONTROL_URL);
        sb.append("?eventID=set.udr");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&HOME_ID=" + userInfo.getHomeId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = sb.toString();
        AppLog.debug("UserControlDevBiz", "setUserControlDev() complete_url：" + maskSessionId(tmpSendUrl));

        HttpResult result = new HttpResult();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getMobile());
            json.put("user_id", userId);
            json.put("dev_id", devId);
            json.put("dev_channel", devChannel);
            AppLog.debug("UserControlDevBiz", "setUserControlDev() json_req：" + json);
            result = HttpClient.post(tmpSendUrl, json);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("UserControlDevBiz", e);
            result.code = 130;
        }
        return result;
    }

    /**
     * Takes a record in the form getUserControlDevList returns and posts its three fields, so an
     * entry from that list can be passed straight in for deletion.
     */
    public static HttpResult delUserControlDev(UserInfo userInfo,
                                               UserControlDev dev) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_CONTROL_URL);
        sb.append("?eventID=del.udr");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&HOME_ID=" + userInfo.getHomeId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = sb.toString();
        AppLog.debug("UserControlDevBiz", "delUserControlDev() complete_url：" + maskSessionId(tmpSendUrl));

        HttpResult result = new HttpResult();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userInfo.getMobile());
            json.put("user_id", dev.user_id);
            json.put("dev_id", dev.dev_id);
            json.put("dev_channel", dev.dev_channel);
            AppLog.debug("UserControlDevBiz", "delUserControlDev() json_req：" + json);
            result = HttpClient.post(tmpSendUrl, json);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("UserControlDevBiz", e);
            result.code = 130;
        }
        return result;
    }

    /**
     * 隐去URL中的会话ID，避免写入日志
     */
    private static String maskSessionId(String url) {
        // Masks the session the same way UserBiz does: "SID=abc&CID=2" becomes "SID=***&CID=2".
        return url.replaceAll("SID=[^&]*", "SID=***");
    }
}
