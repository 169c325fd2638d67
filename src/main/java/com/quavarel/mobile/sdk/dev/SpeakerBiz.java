/*
 * Sends a Wi-Fi configuration command to a speaker through the hub. It builds the command URL from
 * the current user's mobile, home, session, and app and channel settings. The command JSON is
 * Base64-encoded into a json_data field and posted with HttpClient.post, returning the HttpResult.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.Base64Util;

import org.json.JSONObject;

public class SpeakerBiz {
	private static final String TAG = "SpeakerBiz";
	
	/**
	 * 配置音箱设备的wifi
	 * @param speaker
	 * @param ssid
	 * @param password
	 * @return
	 */
	public static HttpResult configWifi(Speaker speaker, String ssid, String password){
		HttpResult ret = new HttpResult();
		// The current user must be set, because its fields are read without a null check.
		UserInfo info = UserManager.getCurrentUser();
		String cmd = AppEnv.MOBILE_CMD_URL + "?eventID=ctl.cmd";
		cmd += "&MOBILE=" + info.getMobile();// 当前用户ID
		cmd += "&DEVICE_ID=" + DeviceDataCenter.getHubDeviceId();// 智能终端ID
		cmd += "&HOME_ID=" + info.getHomeId();// 家庭ID
		cmd += "&APP_ID=" + AppEnv.APP_ID;// APPID
		cmd += "&SID=" + info.getSessionId();// Session;
		cmd += "&CID=" + AppEnv.CHANNEL_ID;// 渠道ID
		JSONObject params;
		try{
			// wifi_encrypted is 0 when the password is null or empty, and wifi_pwd is then sent as
			// "". Otherwise it is 1. For example, password "abc" gives wifi_encrypted 1 and
			// wifi_pwd "abc".
			int wifiEncrypted = 0;
			JSONObject obj = new JSONObject();
			obj.put("cmd_type", "wifi");
			obj.put("cmd", "set_dev_wifi");
			obj.put("cmd_content", "");
			obj.put("ssid", ssid);
			if(TextUtils.isEmpty(password)){
				obj.put("wifi_encrypted", wifiEncrypted);
				password = "";
			}else{
				wifiEncrypted = 1;
				obj.put("wifi_encrypted", wifiEncrypted);
			}
			obj.put("wifi_pwd", password);
			obj.put("addr", speaker.getAddr());
			obj.put("product_code", speaker.getProductCode());
			obj.put("mobile", info.getMobile());
			obj.put("cid", AppEnv.CHANNEL_ID);
			
			String smcStr = obj.toString();
			String smcObj = Base64Util.encode(smcStr);
			
			params = new JSONObject();
			params.put("json_data", smcObj);

		}catch(Exception e){
			AppLog.error(TAG, e);
			// If the body cannot be built, the method returns code 601 without sending any
			// request.
			ret.code = 601;
			return ret;
		}
		 
		ret = HttpClient.post(cmd, params);
		// The log records the base URL and an empty JSON object instead of the posted params.
		AppLog.logRequest(TAG, "connectWifi", AppEnv.MOBILE_CMD_URL, new JSONObject(), ret);
		return ret;
	}

}
