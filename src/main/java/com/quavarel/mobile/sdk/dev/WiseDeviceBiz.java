/*
 * Wraps the cloud HTTP endpoints for smart devices. Each static method reads the current user from
 * UserManager and builds a query-string URL carrying the mobile number, session, app and channel
 * identifiers. It sends the request through HttpClient, logs the exchange with AppLog and returns
 * the HttpResult. Calls that carry a body use POST with a JSONObject, while delete and list use
 * GET. queryWiseDeviceList replaces result.data with Device objects built by DeviceFactory, and
 * queryWifiState sends a Base64-wrapped JSON command through the command endpoint and decodes the
 * reply. Each method reads fields from getCurrentUser() directly, so a current user must be set
 * before calling.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能设备业务
 *
 */
public class WiseDeviceBiz {
    /**
     * Tag passed to AppLog for every request and error logged by this class.
     */
    private final static String TAG = "WiseDeviceBiz";

    /**
     * 确认添加新设备
     *
     * @param transId 传输标识
     * @param devLocate 位置
     * @param devName 别名
     */
    public static HttpResult confirmNewWiseDevice(String transId, String devLocate, String devName) {
        UserInfo currentUser = UserManager.getCurrentUser();

        // Confirmation goes to the new-device endpoint and, unlike the other calls here, sends no
        // HOME_ID.
        String url = AppEnv.NEW_WISE_DEV_URL + "?eventID=device_addr.confirm";
        url += "&MOBILE=" + currentUser.getMobile();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + currentUser.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;

        // A result is created up front so the catch block has an object to mark with 601 when
        // building params or posting throws.
        HttpResult result = new HttpResult();
        JSONObject params = new JSONObject();
        try {
            params.put("trans_id", transId);
            params.put("dev_locate", devLocate);
            params.put("dev_name", devName);
            result = HttpClient.post(url, params);
        } catch (Exception e) {
            result.code = 601;
        }

        // The params are logged with the result on both the success and the 601 path.
        AppLog.logRequest(TAG, "confirmNewWiseDevice", url, params, result);
        return result;
    }

    /**
     * 修改智能设备属性
     *
     * @param devId 设备id
     * @param devName 设置别名
     * @param devLocate 位置
     */
    public static HttpResult modWiseDevice(String devId, String devName, String devLocate) {
        UserInfo currentUser = UserManager.getCurrentUser();

        // Same pattern as the confirm call, but against the device endpoint and with HOME_ID
        // added.
        String url = AppEnv.WISE_DEV_URL + "?eventID=modify.dev";
        url += "&MOBILE=" + currentUser.getMobile();
        url += "&HOME_ID=" + currentUser.getHomeId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + currentUser.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;

        HttpResult result = new HttpResult();
        JSONObject params = new JSONObject();
        try {
            params.put("dev_id", devId);
            params.put("dev_name", devName);
            params.put("dev_locate", devLocate);
            result = HttpClient.post(url, params);
        } catch (Exception e) {
            result.code = 601;
        }

        AppLog.logRequest(TAG, "modWiseDevice", url, params, result);
        return result;
    }

    /**
     * 删除智能设备
     *
     * @param devId 设备id
     */
    public static HttpResult delWiseDevice(String devId) {
        UserInfo currentUser = UserManager.getCurrentUser();

        String url = AppEnv.WISE_DEV_URL + "?eventID=del.dev";
        // This is a GET with no body, so the device ID travels in the query string and the log
        // receives null params.
        url += "&DEV_ID=" + devId;
        url += "&MOBILE=" + currentUser.getMobile();
        url += "&HOME_ID=" + currentUser.getHomeId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + currentUser.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;

        HttpResult result = HttpClient.get(url);

        AppLog.logRequest(TAG, "delWiseDevice", url, null, result);
        return result;
    }

    /**
     * 查询设备列表
     */
    public static HttpResult queryWiseDeviceList() {
        UserInfo currentUser = UserManager.getCurrentUser();

        String url = AppEnv.WISE_DEV_URL + "?eventID=qry.dev";
        url += "&MOBILE=" + currentUser.getMobile();
        url += "&HOME_ID=" + currentUser.getHomeId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + currentUser.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;

        HttpResult result = HttpClient.get(url);

        AppLog.logRequest(TAG, "queryWiseDeviceList", url, null, result);
        // Failures are returned untouched, so result.data keeps whatever HttpClient put there;
        // only a successful call turns data into a List<Device>.
        if (!result.isSuccess()) {
            return result;
        }

        try {
            // The cast assumes a successful body is a JSON object; otherwise the catch below sets
            // code 600.
            JSONObject devicesObj = (JSONObject) result.data;
            List<Device> devices = new ArrayList<Device>();

            int count = devicesObj.getInt("count");
            // A zero count returns an empty list without reading the devices array, so that array
            // need not be present in this case.
            if (count == 0) {
                result.data = devices;
                return result;
            }

            JSONArray devArray = devicesObj.getJSONArray("devices");
            for (int i = 0; i < devArray.length(); i++) {
                JSONObject objDev = devArray.getJSONObject(i);

                // 创建device并设置参数
                DeviceType type = DeviceType.get(objDev.getInt("dev_type"));
                // 家电主板特殊处理
                int productCode = objDev.getInt("product_code");
                // Example: a dev_type mapping to HUB_Mushroom with product_code 64002 stays
                // HUB_Mushroom, while the same type with 64001 is built as HUB_ROUTER instead.
                if (type == DeviceType.HUB_Mushroom && productCode != 64002) {
                    type = DeviceType.HUB_ROUTER;
                }
                Device device = DeviceFactory.create(type);

                // Entries the factory does not turn into a WiseDevice, a null included, are logged
                // and skipped, so the list can be shorter than count.
                if (!(device instanceof WiseDevice)) {
                    AppLog.error(TAG, "queryWiseDeviceList() NOT WiseDevice, dev json=" + objDev.toString());
                    continue;
                }

                WiseDevice wiseDevice = (WiseDevice) device;
                if (wiseDevice instanceof Speaker) {
                    Speaker speaker = (Speaker) wiseDevice;
                    // Status 0, 1 and 2 map to IDLE, PLAYING and PAUSE; any other value leaves the
                    // play state as the factory created it.
                    switch (objDev.getInt("status")) {
                        case 0: {
                            speaker.setPlayState(AbsSpeaker.PlayState.IDLE);
                            break;
                        }
                        case 1: {
                            speaker.setPlayState(AbsSpeaker.PlayState.PLAYING);
                            break;
                        }
                        case 2: {
                            speaker.setPlayState(AbsSpeaker.PlayState.PAUSE);
                            break;
                        }
                    }
                }

                wiseDevice.setId(objDev.getString("dev_id"));
                wiseDevice.setAddr(objDev.getString("dev_addr"));
                wiseDevice.setChipId(objDev.getString("chip_id"));
                // This flag, like online, same_ip_flag and usability_status, counts as true only
                // when it equals 1.
                int centerControl = objDev.getInt("center_control");
                wiseDevice.setHubDev(centerControl == 1);
                wiseDevice.setName(objDev.getString("dev_name"));
                wiseDevice.setLocation(Device.Location.get(objDev.getString("dev_locate")));
                wiseDevice.setModel(objDev.getString("dev_model"));
                wiseDevice.setFactory(objDev.getString("dev_factory"));
                wiseDevice.setOnline(objDev.getInt("online") == 1);
                wiseDevice.setSessionId(objDev.getString("session_id"));
                wiseDevice.setInternalIP(objDev.getString("internal_ip"));
                wiseDevice.setSameLAN(objDev.getInt("same_ip_flag") == 1);
                // product_code was already read with getInt above, so this optInt never falls back
                // to its default.
                wiseDevice.setProductCode(objDev.optInt("product_code"));
                // 可用标识
                wiseDevice.setUsability(objDev.getInt("usability_status") == 1);
                devices.add(wiseDevice);
            }
            result.data = devices;
        } catch (Exception e) {
            // Any missing or mistyped field aborts the whole list. Because the list is assigned
            // only at the end, result.data stays the raw JSON object when code becomes 600.
            AppLog.error(TAG, e);
            result.code = 600;
        }

        return result;
    }

    /**
     * 查询设备wifi状态
     *
     * @param device 要查询的设备
     */
    public static HttpResult queryWifiState(WiseDevice device) {
        UserInfo currentUser = UserManager.getCurrentUser();

        // The query goes through the generic command endpoint. DEVICE_ID is the hub's ID, and the
        // target device is identified by addr and product_code inside the payload.
        String url = AppEnv.MOBILE_CMD_URL + "?eventID=ctl.cmd";
        url += "&MOBILE=" + currentUser.getMobile();
        url += "&HOME_ID=" + currentUser.getHomeId();
        url += "&DEVICE_ID=" + DeviceDataCenter.getHubDeviceId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + currentUser.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;
        HttpResult result = new HttpResult();
        JSONObject params = new JSONObject();

        try {
            params.put("cmd_type", "wifi");
            params.put("cmd", "get_dev_wifi");
            params.put("cmd_content", "");
            params.put("addr", device.getAddr());
            params.put("product_code", device.getProductCode());
            params.put("mobile", currentUser.getMobile());
            params.put("cid", AppEnv.CHANNEL_ID);

            // The command JSON is Base64-encoded and wrapped under json_data. The reply uses the
            // same envelope and is decoded into a JSONObject that replaces result.data.
            String encodeString = Base64Util.encode(params.toString());
            JSONObject request = new JSONObject();
            request.put("json_data", encodeString);

            result = HttpClient.post(url, request);
            if (result.isSuccess()) {
                JSONObject body = (JSONObject) result.data;
                encodeString = Base64Util.decode(body.getString("json_data"));
                result.data = new JSONObject(encodeString);
            }
        } catch (Exception e) {
            // Any encoding, transport or decoding exception sets code 130, even after a successful
            // post; in that case data stays the undecoded body.
            result.code = 130;
        }
        // The plain params are logged, not the encoded request.
        AppLog.logRequest(TAG, "queryWifiState", url, params, result);
        return result;
    }
}
