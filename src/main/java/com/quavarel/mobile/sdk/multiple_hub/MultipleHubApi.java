/*
 * Wraps the multi-hub server's HTTP API: a token from the app/auth endpoint is kept in memory and
 * in the "Cy_App_Env_Sp" preferences, and each request method sends it with its JSON body.
 * getAuthToken tries the in-memory token first, then the stored JSON, then a fresh login. Each
 * public request method calls it first, posts its body, and on code 100000 calls
 * renewAuthTimestamp to move the stored update time forward. On code 100002 a method deletes both
 * copies of the token and calls itself again, so the retry logs in anew. The static cachedToken is
 * the state all these methods share.
 */
package com.quavarel.mobile.sdk.multiple_hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.conn.ServerConfig;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.user.UserManager;
import com.gl.softphone.KcMd5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 多智能版本支持的API接口
 *
 * Provider=3，表示多智能版本
 */
public class MultipleHubApi {

    /**
     * Gives each thread its own formatter, since SimpleDateFormat keeps mutable state and is not
     * safe to share between threads. UTC is used so a lastUpdateTime written by format reads back
     * as the same instant whatever the device's zone.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    public static boolean isProvider3() {
        return AppEnv.getProductProvider() == 3;
    }

    /**
     * True only when the device manager reports two or more wise devices.
     */
    public  static boolean hasMultipleWiseDevices() {
        return DeviceMgr.getWiseDevices().size() >= 2;
    }

    /**
     * In-memory token for the current user. getAuthToken sets it, renewAuthTimestamp updates its
     * time, and the request methods reset it to null when the server answers 100002.
     */
    private static AuthToken cachedToken;

    /**
     * 获取授权token
     * @return 返回null表示获取token失败
     */
    public static synchronized String getAuthToken() {
        String mobile = UserManager.getCurrentUser().getMobile();
        String password = UserManager.getCurrentUser().getPassword();
        // Without a mobile number no token can be matched or requested, so null is returned before
        // any cache is read.
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
        AuthToken authToken = null;

        // cached token
        if (cachedToken != null && mobile.equals(cachedToken.mobile) && cachedToken.isValid()) {
            authToken = cachedToken;
        } else {
            // A cached token that belongs to another user or has passed its lifetime is dropped,
            // so the later steps can replace it.
            cachedToken = null;
        }

        // local token
        if (authToken == null) {
            // The stored value is the server's auth response plus the mobile and lastUpdateTime
            // fields added at login, e.g.
            // {"token":..,"expires":3600,"mobile":..,"lastUpdateTime":..}.
            String strToken = sp.getString("MultipleHubApiAuthToken", null);
            if (!TextUtils.isEmpty(strToken)) {
                try {
                    JSONObject jObj = new JSONObject(strToken);
                    String token = jObj.getString("token");
                    long expires = jObj.getLong("expires");
                    String tokenMobile = jObj.getString("mobile");
                    Date lastUpdateTime =  dateFormat.get().parse(jObj.getString("lastUpdateTime"));
                    // At this step a stored token is checked only for its owner and non-empty
                    // fields; its age is checked by isValid below. Any parse error leaves
                    // authToken null, so a login follows.
                    if (mobile.equals(tokenMobile) && !TextUtils.isEmpty(token) && expires > 0) {
                        authToken = new AuthToken();
                        authToken.token = token;
                        authToken.expiresIn = expires;
                        authToken.mobile = tokenMobile;
                        authToken.lastUpdateTime = lastUpdateTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // server token
        if (authToken == null || !authToken.isValid()) {
            cachedToken = null;
            try {
                //{"mobile":"xxx","channel_id":"xxxx","model":"xxxx","password":"xxx"}
                String strPwd = KcMd5.md5(password);
                // The login body carries the mobile, the MD5 of the password, the channel id and
                // the device model.
                JSONObject jObjReq = new JSONObject(String.format("{\"mobile\":\"%s\",\"password\":\"%s\",\"channel_id\":\"%s\",\"model\":\"%s\"}",
                        mobile, strPwd, AppEnv.CHANNEL_ID, Build.MODEL));
                HttpResult result = HttpClient.post(ServerConfig.getSettingH() + "app/auth", jObjReq, 5000);
                // 100000 is the success code used throughout this class. Any other code, or an
                // exception, falls through to the final return null.
                if (result.code == 100000) {
                    JSONObject jObjResult = (JSONObject)result.data;
                    String token = jObjResult.getString("token");
                    long expiresIn = jObjResult.getLong("expires");
                    cachedToken = new AuthToken();
                    cachedToken.mobile = mobile;
                    // The local clock at login; isValid counts the expires seconds from this
                    // moment.
                    cachedToken.lastUpdateTime = new Date();
                    cachedToken.expiresIn = expiresIn;
                    cachedToken.token = token;
                    jObjResult.put("mobile", mobile);
                    jObjResult.put("lastUpdateTime", dateFormat.get().format(cachedToken.lastUpdateTime));

                    // commit() writes synchronously, so the stored token is on disk before the
                    // method returns.
                    sp.edit().putString("MultipleHubApiAuthToken", jObjResult.toString()).commit();
                    return cachedToken.token;
                }
            } catch (Exception e) {
                AppLog.error("MultipleHubApi", e);
            }
        } else {
            // The stored token passed isValid, so it becomes the in-memory copy and no login is
            // made.
            cachedToken = authToken;
            return authToken.token;
        }

        return null;
    }

    /**
     * 设备控制
     *
     * @param device 原始设备
     * @param mobile 用户关联手机
     * @param sendCmd 枢纽发送的cmd部分
     * @return 请求结果
     */
    public static HttpResult devControl2(Device device, String mobile, JSONObject sendCmd) {
        HttpResult result = new HttpResult();
        // Preset to 10000, so a missing token, or a server code other than 100000 and 100002,
        // reaches the caller as 10000. Exceptions are reported as 601.
        result.code = 10000;

        String token = getAuthToken();
        if (token == null) {
            result.message = "没有获取到token";
            return result;
        }

        try {
            JSONObject jReq = new JSONObject();
            jReq.put("token", token);
            jReq.put("mobile", mobile);
            jReq.put("send_cmd", sendCmd);
            jReq.put("dump_dev_id", device.getId());

            HttpResult response = HttpClient.post(AppEnv.MULTIPLE_HUB_DEV_CONTROL_URL, jReq);
            AppLog.debug("MultipleHubApi", "devControl() code:" + response.code + ", data:"+ response.data);
            if (response.code == 100000) {
                // Each successful call refreshes the token's start time, so a token in regular use
                // keeps counting its lifetime from the latest request.
                renewAuthTimestamp();
                // Unlike the other request methods, the code returned here is the hub's own "ret"
                // field rather than 0, so callers see the device-level outcome.
                result.code = ((JSONObject)response.data).getInt("ret");
                result.data = response.data;
                if (!result.isSuccess() && device instanceof DumbDevice) {
                    DumbDevice dDevice = (DumbDevice)device;
                    // When the ret code is a failure and the device is a DumbDevice, its
                    // availability is updated from that code.
                    dDevice.setAvailableByRetCode(result.code);
                }
            }else if (response.code == 100002) {
                // token 已过期
                SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
                // Both copies of the token are cleared so that getAuthToken in the recursive call
                // has to log in again. The retry repeats for as long as the server keeps answering
                // 100002.
                sp.edit().remove("MultipleHubApiAuthToken").commit();
                cachedToken = null;
                result = devControl2(device, mobile, sendCmd);
            }
        } catch (Exception e) {
            AppLog.error("MultipleHubApi", e);
            result.code = 601;
        }

        return result;
    }

    /**
     * Moves the token's start time to now and saves it, so isValid counts the full expires period
     * again from the latest successful request. It writes only when more than 100 s (100*1000 ms)
     * have passed since the last update: at 150 s it rewrites, at 60 s it does nothing, which
     * limits preference writes. If no token is cached, it first calls getAuthToken to load one.
     */
    private static void renewAuthTimestamp(){
        if(cachedToken == null){
            getAuthToken();
        }
        if((System.currentTimeMillis() - cachedToken.lastUpdateTime.getTime()) > 100*1000){
            SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
            JSONObject jObjResult = new JSONObject();
            try {
                jObjResult.put("token",cachedToken.token);
                jObjResult.put("expires",cachedToken.expiresIn);
                jObjResult.put("mobile",cachedToken.mobile);
                // The new time is set on the cached token before it is formatted, so memory and
                // storage hold the same value.
                cachedToken.lastUpdateTime = new Date();
                jObjResult.put("lastUpdateTime", dateFormat.get().format(cachedToken.lastUpdateTime));
                sp.edit().putString("MultipleHubApiAuthToken", jObjResult.toString()).commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * 添加联动事件
     *
     * @param mobile 用户关联手机
     * @param eventName 事件名称
     * @param sceneId 场景id
     * @param doubleExec 是否重复执行
     * @param eventCmd 事件具体信息
     * @return 请求结果
     */
    public static HttpResult addEvent2(String mobile, String eventName, int sceneId, int devId,
                                       int doubleExec, JSONObject eventCmd) {
        HttpResult result = new HttpResult();
        result.code = 10000;

        String token = getAuthToken();
        if (token == null) {
            result.message = "没有获取到token";
            return result;
        }

        try {
            JSONObject jReq = new JSONObject();
            jReq.put("token", token);
            jReq.put("mobile", mobile);
            jReq.put("event_name", eventName);
            jReq.put("scene_id", sceneId);
            jReq.put("dev_id", devId);
            jReq.put("double_exec", doubleExec);
            // The event body is sent as a JSON string, not as a nested object as send_cmd is in
            // devControl2.
            jReq.put("event", eventCmd.toString());

            HttpResult response = HttpClient.post(AppEnv.MULTIPLE_HUB_EVENT_ADD, jReq);
            AppLog.debug("MultipleHubApi", "addEvent() code:" + response.code + ", data:"+ response.data);

            if (response.code == 100000) {
                // On success the result code is 0 and data is the server's response data.
                result.code = 0;
                result.data = response.data;
                renewAuthTimestamp();
            }else if (response.code == 100002) {
                // token 已过期
                SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
                sp.edit().remove("MultipleHubApiAuthToken").commit();
                cachedToken = null;
                // Same token reset and recursive retry as in devControl2.
                result = addEvent2(mobile, eventName, sceneId, devId, doubleExec, eventCmd);
            }

        } catch (Exception e) {
            AppLog.error("MultipleHubApi", e);
            result.code = 601;
        }

        return result;
    }

    /**
     * Follows the same flow as addEvent2 (token, post, renew on 100000, reset and retry on
     * 100002), but sends only the event id.
     */
    public static HttpResult delEvent2(String mobile, int eventId) {
        HttpResult result = new HttpResult();
        result.code = 10000;

        String token = getAuthToken();
        if (token == null) {
            result.message = "没有获取到token";
            return result;
        }

        try {
            JSONObject jReq = new JSONObject();
            jReq.put("token", token);
            jReq.put("mobile", mobile);
            jReq.put("event_id", eventId);

            HttpResult response = HttpClient.post(AppEnv.MULTIPLE_HUB_EVENT_DEL, jReq);
            AppLog.debug("MultipleHubApi", "delEvent() code:" + response.code + ", data:"+ response.data);

            if (response.code == 100000) {
                result.code = 0;
                result.data = response.data;
                renewAuthTimestamp();
            }else if (response.code == 100002) {
                // token 已过期
                SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
                sp.edit().remove("MultipleHubApiAuthToken").commit();
                cachedToken = null;
                result = delEvent2(mobile, eventId);
            }
        } catch (Exception e) {
            AppLog.error("MultipleHubApi", e);
            result.code = 601;
        }

        return result;
    }
    /**
     * Follows the same flow as addEvent2 and asks for the events of one dev_id.
     */
    public static HttpResult qryEvent2(String mobile, int devId) {
        HttpResult result = new HttpResult();
        result.code = 10000;

        String token = getAuthToken();
        if (token == null) {
            result.message = "没有获取到token";
            return result;
        }

        try {
            JSONObject jReq = new JSONObject();
            jReq.put("token", token);
            jReq.put("mobile", mobile);
            jReq.put("dev_id", devId);

            HttpResult response = HttpClient.post(AppEnv.MULTIPLE_HUB_EVENT_QUERY, jReq);
            AppLog.debug("MultipleHubApi", "qryEvent() code:" + response.code + ", data:"+ response.data);

            if (response.code == 100000) {
                result.code = 0;
                result.data = response.data;
                renewAuthTimestamp();
            }else if (response.code == 100002) {
                // token 已过期
                SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
                sp.edit().remove("MultipleHubApiAuthToken").commit();
                cachedToken = null;
                result = qryEvent2(mobile, devId);
            }

        } catch (Exception e) {
            AppLog.error("MultipleHubApi", e);
            result.code = 601;
        }

        return result;
    }
    /**
     * 场景执行接口
     *
     * @param scene 原始场景
     * @param mobile 用户关联手机
     * @return 请求结果
     */
    public static HttpResult sceneControl2(Scene scene, String mobile) {
        HttpResult result = new HttpResult();
        result.code = 10000;

        String token = getAuthToken();
        if (token == null) {
            result.message = "没有获取到token";
            return result;
        }

        try {
            JSONObject jReq = new JSONObject();
            jReq.put("token", token);
            jReq.put("mobile", mobile);
            jReq.put("scene_id", scene.getId());

            HttpResult response = HttpClient.post(AppEnv.MULTIPLE_HUB_SCENE_CONTROL_URL, jReq);
            AppLog.debug("MultipleHubApi", "sceneControl() code:" + response.code + ", data:"+ response.data);
            if (response.code == 100000) {
                result.code = 0;
                result.data = response.data;
                renewAuthTimestamp();
            }else if (response.code == 100002) {
                // token 已过期
                SharedPreferences sp = SdkManager.getContext().getSharedPreferences("Cy_App_Env_Sp", Context.MODE_PRIVATE);
                sp.edit().remove("MultipleHubApiAuthToken").commit();
                cachedToken = null;
                result = sceneControl2(scene, mobile);
            }
        } catch (Exception e) {
            AppLog.error("MultipleHubApi", e);
            result.code = 601;
        }

        return result;
    }

    //===== inner class

    private static class AuthToken {
        String token;
        long expiresIn;// 有效时间，单位为秒
        String mobile;
        /**
         * Local time when the token was obtained or last renewed; the lifetime is measured from
         * here.
         */
        Date lastUpdateTime;

        /**
         * A token is valid while 0 < elapsed ms <= (expiresIn - 2) * 1000. For example, expiresIn
         * 3600 allows up to 3,598,000 ms. The 2 s margin retires the token a little early, and a
         * negative elapsed time, after the clock is set back, makes it invalid.
         */
        boolean isValid() {
            long duration = System.currentTimeMillis() - lastUpdateTime.getTime();
            // 防止手机时间调整了
            return duration >= 0 && duration > 0 && duration <= (expiresIn - 2) * 1000;
        }
    }
}
