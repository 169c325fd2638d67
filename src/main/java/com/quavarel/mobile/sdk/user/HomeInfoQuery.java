/*
 * Fetches the current user's home details with an HTTP GET and turns the JSON reply into a
 * UserDetail with a list of member entries. A failed request is returned unchanged. On success,
 * data holds the UserDetail; on a JSON error, code is set to 600. As a side effect, a
 * dump_device_list array in the reply replaces the dumb device list in DeviceDataCenter.
 */
package com.quavarel.mobile.sdk.user;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDeviceBiz;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭信息查询实现类
 */
public class HomeInfoQuery {
    /**
     * 获取家庭信息详情
     */
    public static HttpResult queryHomeInfo2() {
        UserInfo user = UserManager.getCurrentUser();
        // Mobile and session id are joined into the query string as they are, with no URL
        // encoding.
        String url = AppEnv.MOBILE_USER_URL + "?eventID=qry.home&MOBILE=" + user.getMobile()
                + "&APP_ID=" + AppEnv.APP_ID + "&SID=" + user.getSessionId() + "&CID="
                + AppEnv.CHANNEL_ID;

        HttpResult httpr = HttpClient.get(url);
        AppLog.debug("HomeInfoBiz", "queryHomeInfo() code=" + httpr.code
                + ", msg=" + httpr.message + ", content=" + httpr.data);

        // Failed requests go back as received, without any parsing.
        if (!httpr.isSuccess()) {
            return httpr;
        }

        try {
            JSONObject obj = (JSONObject) httpr.data;
            UserDetail userDetail = new UserDetail();
            // getString and getInt throw JSONException when a key is missing. That skips the rest
            // of the parse and jumps to the catch below.
            userDetail.setHomeId(obj.getString("home_id"));		// 家庭ID
            userDetail.setNickname(obj.getString("home_name"));	// 家庭昵称
            userDetail.setSessionId(obj.getString("sign"));
            userDetail.setMobile(obj.getString("home_type"));
            String icon_path = obj.getString("icon_path");
            // An empty icon path, or "null" in any letter case, becomes an empty string. Otherwise
            // the server icon prefix is added: "u/1.png" becomes SVR_ICON_PATH + "u/1.png".
            userDetail.setAvatarUrl((TextUtils.isEmpty(icon_path) ||
                    icon_path.toLowerCase(Locale.getDefault()).equals("null"))
                    ? "" : AppEnv.SVR_ICON_PATH + icon_path);
            // member_list is read only when member_count is non-zero; with zero, setDevices is
            // never called.
            if (obj.getInt("member_count") != 0) {
                List<UserDeviceEntry> devices = new ArrayList<UserDeviceEntry>();
                JSONArray arr = obj.getJSONArray("member_list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject srcDevObj = arr.getJSONObject(i);
                    UserDeviceEntry devModel = new UserDeviceEntry();
                    devModel.setRemark(srcDevObj.getString("user_id"));		// 家庭成员user_id
                    devModel.setUserId(srcDevObj.getString("mobile"));		// 家庭成员手机号
                    devModel.setDeviceName(srcDevObj.getString("user_name"));
                    devModel.setDeviceType(srcDevObj.getString("sign"));
                    devModel.setEnabled(srcDevObj.getString("user_type").equals("1"));
                    String iconPath = srcDevObj.getString("icon_path");
                    // Same icon rule as the home icon above.
                    devModel.setRoomName((TextUtils.isEmpty(iconPath)
                            || iconPath.toLowerCase(Locale.getDefault()).equals("null"))
                            ? "" : AppEnv.SVR_ICON_PATH + iconPath);
                    devModel.setDeviceId(srcDevObj.getInt("gender"));
                    devModel.setSortOrder(srcDevObj.getInt("height"));
                    devModel.setChannelId(srcDevObj.getInt("age"));
                    devices.add(devModel);
                }
                userDetail.setDevices(devices);
            }

            // 处理哑设备列表
            JSONArray dumbDevArr = obj.optJSONArray("dump_device_list");
            if (dumbDevArr != null) {
                // Errors here are caught on their own, so a bad dumb device list does not discard
                // the parsed home detail.
                try {
                    DeviceDataCenter.setDumbDevices(DumbDeviceBiz.parseDumbDeviceJsonStr(dumbDevArr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The raw JSON is replaced only after every required key has been read.
            httpr.data = userDetail;
        } catch (JSONException e) {
            AppLog.error("HomeInfoBiz", e);
            // On a JSON error, data still holds the JSONObject and code becomes 600.
            httpr.code = 600;
        }

        return httpr;
    }
}
