/*
 * Builds LED pattern requests for the current user and turns the JSON replies into LEDMode
 * objects. The two query methods build a GET URL and hand it to a parser, which calls
 * HttpClient.get and replaces the result's data with either a map of device id to modes or a flat
 * list, using createFromJson for each entry. Add and delete send a JSON body through
 * HttpClient.post instead.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.ContentCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LEDModeBiz {

	private static final String TAG = "LEDModeBiz";

	/**
	 * No DEV_ID is sent, so the reply covers every device. This requires a current user: if
	 * getCurrentUser returns null, this line throws NullPointerException before any request.
	 */
	public static HttpResult queryAllLEDLightsModeList() {

		UserInfo user = UserManager
				.getCurrentUser();
		String url = new StringBuilder().append(AppEnv.MOBILE_LED_URL).append("?")
				.append("eventID=").append("qry.pattern")
				.append("&MOBILE=").append(user.getMobile())
				.append("&HOME_ID=").append(user.getHomeId())
				.append("&APP_ID=").append(AppEnv.APP_ID)
				.append("&SID=").append(user.getSessionId())
				.append("&CID=").append(AppEnv.CHANNEL_ID).toString();
		return qryLEDModes(url);
	}

	public static HttpResult qryLEDModes(String url) {
		HttpResult rt = HttpClient.get(url);
		if (!rt.isSuccess()) {
			return rt;
		}
		try {
			JSONObject jsonObj = (JSONObject) rt.data;

			// On success rt.data changes from the raw JSONObject to this map, keyed by dev_id
			// text, so callers must cast it that way.
			Map<String, List<LEDMode>> traceWrapper = new HashMap<String, List<LEDMode>>();
			int count = jsonObj.getInt("count");
			// A zero count returns the empty map without reading dev_list, so that key may be
			// absent then.
			if (count == 0) {
				rt.data = traceWrapper;
				return rt;
			}

			JSONArray array = jsonObj.getJSONArray("dev_list");
			
			// The loop follows the array length, not count. A repeated dev_id overwrites the
			// earlier entry.
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject tmpObj = array.getJSONObject(i);
				
				List<LEDMode> list = new ArrayList<LEDMode>();
				// dev_id must be an integer: 12 becomes the key "12".
				String id=String.valueOf(tmpObj.getInt("dev_id"));
				JSONArray ledarray = tmpObj.getJSONArray("led_list");
				for (int j = 0; j < ledarray.length(); j++) {
					
					list.add(createFromJson(ledarray.getJSONObject(j)));
				}
				traceWrapper.put(id, list);
			}
			rt.data = traceWrapper;

		} catch (Exception e) {
			AppLog.error(TAG, e);
			// Any failure, including a missing key or a ClassCastException on the body, sets code
			// 600. rt.data keeps the raw JSONObject, because the map is assigned only at the end.
			rt.code = 600;
		}

		return rt;
	}

	public static HttpResult queryLEDLightModes(String devId) {
		UserInfo user = UserManager
				.getCurrentUser();
		String url = new StringBuilder().append(AppEnv.MOBILE_LED_URL).append("?")
				.append("eventID=").append("qry.pattern")
				.append("&MOBILE=").append(user.getMobile())
				.append("&HOME_ID=").append(user.getHomeId())
				.append("&APP_ID=").append(AppEnv.APP_ID)
				.append("&SID=").append(user.getSessionId())
				.append("&CID=").append(AppEnv.CHANNEL_ID)
				.append("&DEV_ID=").append(devId).toString();
		return qrySingleLEDModes(url);
	}

	/**
	 * Same flow as qryLEDModes, but it reads a flat led_list, and rt.data becomes a List, which is
	 * empty when count is 0.
	 */
	public static HttpResult qrySingleLEDModes(String url) {
		HttpResult rt = HttpClient.get(url);
		if (!rt.isSuccess()) {
			return rt;
		}
		try {
			JSONObject jsonObj = (JSONObject) rt.data;
			List<LEDMode> list = new ArrayList<LEDMode>();
			int count = jsonObj.getInt("count");
			if (count == 0) {
				rt.data = list;
				return rt;
			}
			JSONArray array = jsonObj.getJSONArray("led_list");
			
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject tmpObj = array.getJSONObject(i);
				
				list.add(createFromJson(tmpObj));
			}
			
			rt.data = list;

		} catch (Exception e) {
			AppLog.error(TAG, e);
			rt.code = 600;
		}

		return rt;
	}

	/**
	 * The color key names must match the ones createFromJson reads back after ContentCodec.decode.
	 */
	public static HttpResult addLEDLightMode(int devId, LEDMode mode) {
		HttpResult rt = new HttpResult();
		// get user
		UserInfo user = UserManager
				.getCurrentUser();

		String url = new StringBuilder().append(AppEnv.MOBILE_LED_URL).append("?")
				.append("eventID=").append("add.pattern")
				.append("&MOBILE=").append(user.getMobile())
				.append("&HOME_ID=").append(user.getHomeId())
				.append("&APP_ID=").append(AppEnv.APP_ID)
				.append("&SID=").append(user.getSessionId())
				.append("&CID=").append(AppEnv.CHANNEL_ID).toString();

		// make request body
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("dev_id", devId);
			jsonObj.put("name", mode.getName());
			JSONObject content = new JSONObject();
			content.put("r", mode.getRed());
			content.put("g", mode.getGreen());
			content.put("b", mode.getBlue());
			content.put("w", mode.getBrightness());
			content.put("ww", mode.getColorTemperature());

			jsonObj.put("content", ContentCodec.encode(content.toString()));

		} catch (JSONException e) {
			AppLog.error(TAG, e);
			// The local rt is returned only when building the body fails. Otherwise the post's own
			// result is returned.
			rt.code = 601;
			return rt;
		}

		return HttpClient.post(url, jsonObj);
	}

	public static HttpResult delLEDLightMode(String devId, int modeId) {
		HttpResult rt = new HttpResult();
		// get user
		UserInfo user = UserManager
				.getCurrentUser();

		String url = new StringBuilder().append(AppEnv.MOBILE_LED_URL).append("?")
				.append("eventID=").append("del.pattern")
				.append("&MOBILE=").append(user.getMobile())
				.append("&HOME_ID=").append(user.getHomeId())
				.append("&APP_ID=").append(AppEnv.APP_ID)
				.append("&SID=").append(user.getSessionId())
				.append("&CID=").append(AppEnv.CHANNEL_ID).toString();

		// make request body
		JSONObject jsonObj = new JSONObject();
		try {

			// devId is a String here, unlike in addLEDLightMode, so dev_id is sent as JSON text.
			jsonObj.put("dev_id", devId);
			jsonObj.put("mode_id", modeId);

		} catch (JSONException e) {
			AppLog.error(TAG, e);
			rt.code = 601;
			return rt;
		}

		return HttpClient.post(url, jsonObj);
	}

	/**
	 * getInt and getString make is_default, name, mode_id, img_url and content mandatory. Missing
	 * color keys read as 0. is_default is true only for exactly 1.
	 */
	private static LEDMode createFromJson(JSONObject obj) throws JSONException {
		LEDMode mode = new LEDMode();
		mode.setDefault(obj.getInt("is_default") == 1);
		mode.setName(obj.getString("name"));
		mode.setId(obj.getInt("mode_id"));
		mode.setIconUrl(obj.getString("img_url"));

		String content = obj.getString("content");
		content = ContentCodec.decode(content);

		JSONObject contentObj = new JSONObject(content);

		mode.setRed(contentObj.optInt("r"));
		mode.setGreen(contentObj.optInt("g"));
		mode.setBlue(contentObj.optInt("b"));
		mode.setBrightness(contentObj.optInt("w"));
		mode.setColorTemperature(contentObj.optInt("ww"));
		return mode;
	}
}
