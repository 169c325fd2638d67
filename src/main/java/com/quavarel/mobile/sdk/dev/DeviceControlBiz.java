/*
 * Sends a device control command for the current user and returns an HttpResult whose data, on
 * success, is the decoded reply JSON. When the device is a known dumb device and MultipleHubApi
 * reports both provider 3 and multiple wise devices, the command goes through
 * MultipleHubApi.devControl2. Otherwise it is posted to AppEnv.MOBILE_CMD_URL as a Base64 payload
 * inside "json_data", and the reply is unwrapped the same way. Both overloads use the same flow;
 * the second also carries a ckey and an IP, and does not update device availability on failure.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.Base64Util;

import org.json.JSONObject;

/**设备控制类
 * @ClassName: DeviceControlBiz
 */
public class DeviceControlBiz {

    private static final String TAG = "DeviceControlBiz";

    /**
     * 30 minutes in milliseconds (1000 × 60 × 30 = 1,800,000), passed to HttpClient.post as the
     * timeout.
     */
    private static final int SOCKET_TIMEOUT = 1000 * 60 * 30;

    /**
     * 设备通用命令
     *
     * @param hubDeviceId 主机ID
     * @param cmd         操作指令，如close/open
     * @param deviceId    子设备ID
     */
    public static HttpResult commit(String hubDeviceId, String cmdType, String cmd, String cmdContent,
                                    String addr, String deviceId, int productCode) {

        // A current user is required: its mobile, home ID and session ID are read below. The URL
        // is built outside the try, so a failure there reaches the caller instead of becoming code
        // 601.
        UserInfo userInfo = UserManager.getCurrentUser();

        // The multi-hub path is taken only for devices that DeviceDataCenter knows as dumb
        // devices.
        DumbDevice dev = DeviceDataCenter.getDumbDeviceById(deviceId);

        if(null!=dev && MultipleHubApi.isProvider3()){
            if(MultipleHubApi.hasMultipleWiseDevices()) {
                HttpResult result = new HttpResult();
                try {
                    // This body differs from the direct path: the address goes under "dev_addr",
                    // and neither dev_id nor mobile is included.
                    JSONObject postJson = new JSONObject();
                    postJson.put("cmd", cmd);
                    postJson.put("cmd_type", cmdType);
                    postJson.put("cmd_content", cmdContent);
                    postJson.put("product_code", productCode);
                    postJson.put("dev_addr", addr);
                    postJson.put("cid", AppEnv.CHANNEL_ID);

                    result = MultipleHubApi.devControl2(dev,userInfo.getMobile(),postJson);

                } catch (Exception e) {
                    AppLog.error(TAG, e);
                    // Any exception on the multi-hub path becomes code 601, and the empty result
                    // is returned with no fallback to the direct request.
                    result.code = 601;
                }
                return result;
            }
        }


        String url = AppEnv.MOBILE_CMD_URL
                + "?eventID=ctl.cmd"
                + "&MOBILE=" + userInfo.getMobile()
                + "&DEVICE_ID=" + hubDeviceId
                + "&HOME_ID="+userInfo.getHomeId()
                + "&APP_ID="+AppEnv.APP_ID
                + "&SID="+userInfo.getSessionId()
                + "&CID="+AppEnv.CHANNEL_ID;

        // 日志中不输出会话ID
        AppLog.debug(TAG, "commit() url=" + url.substring(0, url.indexOf("&SID=")));

        // Starts with an empty result, so an exception before the post still returns a result
        // whose code is 601.
        HttpResult result = new HttpResult();
        JSONObject postJson = new JSONObject();//需要加密上传的对象
        try {

            postJson.put("cmd_type", cmdType);
            postJson.put("cmd", cmd);
            postJson.put("cmd_content", cmdContent);
            postJson.put("addr", addr);
            postJson.put("dev_id", deviceId);
            postJson.put("product_code", productCode);
            postJson.put("mobile", userInfo.getMobile());
            postJson.put("cid", AppEnv.CHANNEL_ID);

            AppLog.debug(TAG, "commit() postJson：" + postJson);
            // The whole command JSON is Base64-encoded and wrapped as the single "json_data" field
            // of the posted body.
            String postJsonString = Base64Util.encode(postJson.toString());  //加密
            JSONObject postAuthJson = new JSONObject();// 加密后，然后放到json对象中
            postAuthJson.put("json_data", postJsonString);
            result = HttpClient.post(url, postAuthJson, SOCKET_TIMEOUT);

            // On success the reply's "json_data" is decoded back into a JSONObject that replaces
            // result.data. If the decode fails, code becomes 601 and data keeps the raw reply.
            if (result.isSuccess()) {
                JSONObject json = (JSONObject) result.data;
                String encodeJson = json.getString("json_data");
                String decodeJson = Base64Util.decode(encodeJson); // 解密
                result.data = new JSONObject(decodeJson);

            } else {
                //保存设备可用/可访问状态
                Device device = DeviceDataCenter.getDeviceById(deviceId);
                // This updates the instance held by DeviceDataCenter, which may differ from the
                // caller's object. ColorLED also updates its own instance from the same code.
                if ((null != device) && (device instanceof DumbDevice)) {
                    DumbDevice dumbDevice = (DumbDevice) device;
                    dumbDevice.setAvailableByRetCode(result.code);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
            // All errors in building, posting or decoding, including a missing "json_data" key,
            // end up as code 601.
            result.code = 601;
        }
        AppLog.debug(TAG, "commit() 返回结果：" + result.data);
        return result;
    }




    /**
     * 设备通用命令
     * @param hubDeviceId 主机ID
     * @param cmd 操作指令，如close/open
     * @param deviceId 子设备ID
     */
    public static HttpResult commit(String hubDeviceId, String cmdType, String cmd, String cmdContent, int ckey, String ip, String deviceId,int productCode) {

        // Same flow as the first overload, but with a ckey and an IP. The IP is sent as "addr" on
        // both paths.
        UserInfo userInfo = UserManager.getCurrentUser();
        HttpResult result = new HttpResult();

        DumbDevice dev = DeviceDataCenter.getDumbDeviceById(deviceId);

        // On the multi-hub path, result2 is returned, not the result created above.
        if(null!=dev && MultipleHubApi.isProvider3()){
            if(MultipleHubApi.hasMultipleWiseDevices()) {
                HttpResult result2 = new HttpResult();
                try {
                    JSONObject postJson = new JSONObject();
                    postJson.put("cmd", cmd);
                    postJson.put("cmd_type", cmdType);
                    postJson.put("cmd_content", cmdContent);
                    postJson.put("product_code", productCode);
                    postJson.put("ckey", ckey);
                    postJson.put("addr", ip);
                    postJson.put("cid", AppEnv.CHANNEL_ID);

                    result2 = MultipleHubApi.devControl2(dev,userInfo.getMobile(),postJson);

                } catch (Exception e) {
                    AppLog.error(TAG, e);
                    result2.code = 601;
                }
                return result2;
            }
        }


        String url = AppEnv.MOBILE_CMD_URL
                + "?eventID=ctl.cmd"
                + "&MOBILE=" + userInfo.getMobile()
                + "&DEVICE_ID=" + hubDeviceId
                + "&HOME_ID="+userInfo.getHomeId()
                + "&APP_ID="+AppEnv.APP_ID
                + "&SID="+userInfo.getSessionId()
                + "&CID="+AppEnv.CHANNEL_ID;


        // 日志中不输出会话ID
        AppLog.debug(TAG, "commit() url=" + url.substring(0, url.indexOf("&SID=")));

        JSONObject postJson = new JSONObject();
        try {

            postJson.put("cmd_type", cmdType);
            postJson.put("cmd", cmd);
            postJson.put("cmd_content", cmdContent);
            postJson.put("ckey", ckey);
            postJson.put("addr", ip);
            postJson.put("dev_id", deviceId);
            postJson.put("product_code", productCode);
            postJson.put("mobile", userInfo.getMobile());
            postJson.put("cid", AppEnv.CHANNEL_ID);

            AppLog.debug(TAG, "commit() postJson：" + postJson);

            String postJsonString = Base64Util.encode(postJson.toString()); // 加密

            JSONObject postAuthJson = new JSONObject();
            postAuthJson.put("json_data", postJsonString);

            result = HttpClient.post(url, postAuthJson, SOCKET_TIMEOUT);
            // Unlike the first overload, a failed reply does not update the device's availability.
            if (result.isSuccess()) {
                JSONObject json = (JSONObject) result.data;
                String encodeJson = json.getString("json_data");
                String decodeJson = Base64Util.decode(encodeJson); // 解密
                result.data = new JSONObject(decodeJson);
            }

        } catch (Exception e) {
            AppLog.error(TAG, e);
            // Exceptions map to code 601 here too, and data may still hold the undecoded reply.
            result.code = 601;
        }
        AppLog.debug(TAG, "commit() 返回结果：" + result.data);
        return result;
    }
}
