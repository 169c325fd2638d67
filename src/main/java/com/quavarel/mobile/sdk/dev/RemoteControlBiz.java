/*
 * Builds and posts the request that adds a controlled device to the home. The URL is the
 * dumb-device endpoint with an event id plus query parameters taken from the current user and
 * AppEnv. The body is a JSON object holding the home, mobile number, hub id, name, location,
 * factory and models. Exceptions raised inside the try block are caught and returned as code 130
 * instead of being thrown.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import org.json.JSONObject;

public class RemoteControlBiz {

    static final String TAG = "com.elife.sdk.anewsdk.dev.RemoteControlBiz";

    /** 添加遥控器设备(添加到家庭) */
    public static HttpResult addDevice(String hubDeviceId, String hubDeviceLocationCode, String devName, String brandType,
                                       String brandFactory, String ircModeCode, String rcModeCode) {
        // A logged-in user is required, because a null current user would throw here, before the
        // try block.
        final UserInfo userInfo = UserManager.getCurrentUser();
        final String URL = AppEnv.DUMP_DEV_URL + "?eventID=home_device.add_ctl_dev";
        String finalURL = URL + "&MOBILE="/** 手机号 */ + userInfo.getMobile();
        finalURL += "&APP_ID=" + AppEnv.APP_ID;
        finalURL += "" + userInfo.getSessionId();
        finalURL += "" + AppEnv.CHANNEL_ID;

        final String completeURL = finalURL;

        // the complete URL carries the session id, so only the base URL is logged
        AppLog.debug(TAG, "addInfraredDumbDevice() complete_url：" + URL);

        // Created in advance so that the catch block has an object to mark with code 130.
        HttpResult httpResult = new HttpResult();

        JSONObject json = new JSONObject();
        try {
            json.put("home_id", userInfo.getHomeId());
            json.put("mobile", userInfo.getMobile());
            json.put("dev_id", hubDeviceId);
            json.put("dev_name", devName);
            json.put("dev_locate", hubDeviceLocationCode);
            json.put("", brandType);
            json.put("ctl_factory", brandFactory);
            json.put("", rcModeCode);
            json.put("ctl_model", ircModeCode);
            json.put("", 1);
            json.put("", 0);

            AppLog.debug(TAG, "addInfraredDumbDevice() json：" + json);

            httpResult = HttpClient.post(completeURL, json);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(TAG, e);
            httpResult.code = 130;
        }

        return httpResult;
    }
}
