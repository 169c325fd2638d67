/*
 * Static helpers for the current user's home security features. They arm and disarm through the
 * hub device, read sensor snapshots and trigger records, handle smart-lock records, open ways and
 * temporary passwords, and manage camera lists and keys. Most methods build a GET or POST URL from
 * the current user's mobile, session and home IDs plus AppEnv constants, call HttpClient, log the
 * exchange, and turn the JSONObject in HttpResult.data into model objects stored back in that same
 * field. Several also write the parsed result into SecurityDataCenter for later reads. Hub-level
 * commands go through DeviceControlBiz.commit with the hub ID from DeviceDataCenter instead. Parse
 * failures set code 600 and request-building failures set 601.
 */
package com.quavarel.mobile.sdk.security;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.scene.ServiceBiz;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.util.DevIdUtil;
import com.gl.softphone.KcMd5;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the only field is the log tag, so any cached state lives in
 * SecurityDataCenter, not here.
 */
public class SecurityBiz {
	private static final String TAG = "SecurityBiz";

	/**
	 * Arms the home by sending the security/open command to the hub. Without a hub it returns code
	 * 652 with a localized message and sends nothing. The trailing empty strings and zero fill the
	 * commit parameters that the lock methods below fill with a sub-device's address, ID and
	 * product code.
	 */
	public static HttpResult openSecurity() {
		HttpResult result = new HttpResult();

		WiseDevice hubDev = DeviceDataCenter.getHubDevice();
		if (hubDev == null) {
			result.code = 652;
			result.message = ResourceHelper.getString2(R.string.cy_central_dev_not_exist);
			return result;
		}
		return DeviceControlBiz.commit(hubDev.getId(), "security", "open", "", "", "", 0);
	}

	/**
	 * Mirror of openSecurity with the close action; the same hub check and 652 result apply.
	 */
	public static HttpResult closeSecurity() {
		HttpResult result = new HttpResult();

		WiseDevice hubDev = DeviceDataCenter.getHubDevice();
		if (hubDev == null) {
			result.code = 652;
			result.message = ResourceHelper.getString2(R.string.cy_central_dev_not_exist);
			return result;
		}
		return DeviceControlBiz.commit(hubDev.getId(), "security", "close", "", "", "", 0);
	}

	/**
	 * 查询取消布防状态
	 */
	public static HttpResult queryOpenStatus() {
		// Fetches the service list for type "9" and reduces it to the on/off state of the security
		// service. A failed fetch is returned unchanged, with whatever data it carried.
		HttpResult result = ServiceBiz.getServiceList("9", "");
		if (!result.isSuccess()) {
			return result;
		}
		boolean isFindSecurityService = false;
		// The cast expects ServiceBiz to put a List of Service in data on success. The loop does
		// not break, so if several SecurityService entries exist, the last one is both cached and
		// used for data.
		List<Service> servies = (List<Service>) result.data;
		for (Service service : servies) {
			if (service instanceof SecurityService) {
				isFindSecurityService = true;
				SecurityService securitySvc = (SecurityService) service;
				SecurityDataCenter.setSecurityService(securitySvc);
				result.data = securitySvc.isStatusOn();
			}
		}
		// With no security service in the list, data becomes false, so a successful result always
		// carries a Boolean. In that case the cached service in SecurityDataCenter is left as it
		// was.
		if (!isFindSecurityService) {
			result.data = false;
		}
		return result;
	}

	/**
	 * 获取单个传感器设备当前的数据
	 */
	public static HttpResult querySecurityDevInfo(String devId) {
		UserInfo user = UserManager.getCurrentUser();
		// Requests the same qry.ultra_snapshot as querySecurityDevInfoList but keeps only the
		// sensor whose dev_id equals devId. Nothing is cached here.
		final String url = AppEnv.SENSOR_CONTROL_URL//
				+ "?eventID=qry.ultra_snapshot"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "querySecurityDevInfo", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONObject jObj = (JSONObject) result.data;
			// data is replaced before parsing. When devId matches no sensor, the caller gets an
			// empty SecurityDevInfo rather than the raw JSON. If parsing fails partway, data still
			// holds that partly filled object and code becomes 600.
			SecurityDevInfo secDev = new SecurityDevInfo();
			result.data = secDev;

			JSONArray array = jObj.getJSONArray("sensors");
			for (int index = 0; index < array.length(); index++) {
				jObj = array.getJSONObject(index);
				String tmpDevId = jObj.getString("dev_id");
				// A null devId throws here; the catch below turns it into code 600. Only the first
				// matching sensor is read. A status of 1 means alarm and any other number means no
				// alarm.
				if (devId.equals(tmpDevId)) {
					secDev.setDevId(tmpDevId);
					secDev.setAlarm(jObj.getInt("status") == 1);

					String lastAlarmTime = jObj.getString("send_time");
					// send_time is parsed with a fixed pattern down to seconds; a missing
					// send_time key throws and gives 600.
					secDev.setLastAlarmTime(DateUtils.parseWithPattern(lastAlarmTime, "yyyy-MM-dd HH:mm:ss"));
					break;
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json parse exception
		}
		return result;
	}

	/**
	 * 清除警报状态
	 */
	public static HttpResult clearSensorDevAlarm(String userDevId) {
		UserInfo user = UserManager.getCurrentUser();
		// Sends clear.ultra and returns the server's result untouched, with no response parsing.
		String url = AppEnv.SENSOR_CONTROL_URL//
				+ "?eventID=clear.ultra"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;
		// DEV_ID is appended only for a non-empty userDevId, so a null or empty value sends the
		// request with no device parameter.
		if (!TextUtils.isEmpty(userDevId)) {
			url += "&DEV_ID=" + userDevId;
		}

		HttpResult result = HttpClient.get(url);
		AppLog.debug(TAG, "clearSensorDevAlarm() , url = " + url + ", code=" + result.code + ", msg=" + result.message);
		return result;
	}

	/**
	 * 清除报警
	 */
	public static HttpResult clearLockAlarm(String userDevId) {
		String url;
		UserInfo user = UserManager.getCurrentUser();
		// Same pattern as clearSensorDevAlarm, but against the smart-lock service with event
		// clear.alarm and without HOME_ID or CID in the query.
		url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=clear.alarm"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId();
		if (!TextUtils.isEmpty(userDevId)) {
			url += "&DEV_ID=" + userDevId;
		}
		HttpResult result = HttpClient.get(url);
		AppLog.debug(TAG, "clearLockAlarm() , url = " + url + ", code=" + result.code + ", msg=" + result.message);
		return result;
	}

	/**
	 * 获取家庭里所有的传感器设备当前的状态
	 */
	public static HttpResult querySecurityDevInfoList() {
		UserInfo user = UserManager.getCurrentUser();
		// Parses every sensor entry into a SecurityDevInfo and stores the whole list both in
		// SecurityDataCenter and in data.
		final String url = AppEnv.SENSOR_CONTROL_URL//
				+ "?eventID=qry.ultra_snapshot"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "querySecurityDevInfoList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONObject jObj = (JSONObject) result.data;
			List<SecurityDevInfo> devList = new ArrayList<SecurityDevInfo>();

			JSONArray array = jObj.getJSONArray("sensors");
			// Any entry missing dev_id, status or send_time throws, so one bad entry aborts the
			// whole list. Nothing is cached, data keeps the raw JSONObject, and code becomes 600.
			for (int index = 0; index < array.length(); index++) {
				jObj = array.getJSONObject(index);
				SecurityDevInfo secDev = new SecurityDevInfo();
				secDev.setDevId(jObj.getString("dev_id"));
				secDev.setAlarm(jObj.getInt("status") == 1);

				String lastAlarmTime = jObj.getString("send_time");
				secDev.setLastAlarmTime(DateUtils.parseWithPattern(lastAlarmTime, "yyyy-MM-dd HH:mm:ss"));
				devList.add(secDev);
			}
			// The cache is written only after every entry has parsed, so a partial list never
			// reaches SecurityDataCenter.
			SecurityDataCenter.setSecurityDevInfoList(devList);
			result.data = devList;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json parse exception
		}
		return result;
	}

	/**
	 * 查询传感器设备的触发记录
	 */
	public static HttpResult querySensorDevTriggerRecordList(String userDevId) {
		UserInfo user = UserManager.getCurrentUser();

		String url;
		// Unlike the snapshot queries, this one also sends the hub's ID as DEVICE_ID and always
		// appends DEV_ID. A null userDevId becomes the text null through string concatenation. The
		// result is not cached.
		url = AppEnv.SENSOR_CONTROL_URL//
				+ "?eventID=ultra.query"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&DEVICE_ID=" + DeviceDataCenter.getHubDeviceId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID//
				+ "&DEV_ID=" + userDevId;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "querySensorDevTriggerRecordList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONObject jObj = (JSONObject) result.data;
			List<SensorDevTriggerRecord> recrodList = new ArrayList<SensorDevTriggerRecord>();

			JSONArray array = jObj.getJSONArray("sensors");
			for (int index = 0; index < array.length(); index++) {
				jObj = array.getJSONObject(index);
				SensorDevTriggerRecord record = new SensorDevTriggerRecord();
				record.setDevId(jObj.getString("dev_id"));
				String sendTime = jObj.getString("send_time");
				record.setSendTime(DateUtils.parseWithPattern(sendTime, "yyyy-MM-dd HH:mm:ss"));
				// dev_locate is read with optString, so its absence does not fail the entry. A
				// missing dev_id or send_time still fails the whole parse with 600.
				record.setLocation(jObj.optString("dev_locate"));
				recrodList.add(record);
			}
			result.data = recrodList;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json parse exception
		}
		return result;
	}

	/**
	 * Logs in to the camera service and caches and returns the secretKey from the response. The
	 * body carries the user's mobile and the password run through KcMd5.md5IfShort, lower-cased
	 * with the default locale.
	 */
	public static HttpResult queryCameraSecretKey() {
		HttpResult result = new HttpResult();
		String url = AppEnv.CAMERA_SECRETKEY_URL + "?eventID=login.camera";
		JSONObject jObj = new JSONObject();

		// A JSONException while building the body returns 601 before any request is made.
		try {
			jObj.put("mobile", UserManager.getCurrentUser().getMobile());
			jObj.put("passwd", KcMd5.md5IfShort(UserManager.getCurrentUser().getPassword()).toLowerCase(Locale.getDefault()));
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 601;// json exception
			return result;
		}

		try {
			// result is replaced by the POST's own result, so the HttpResult created at the top
			// serves only the 601 path.
			result = HttpClient.post(url, jObj);
			AppLog.logRequest(TAG, "queryCameraSecretKey", url, jObj, result);
			if (!result.isSuccess()) {
				return result;
			}

			// A missing secretKey throws JSONException, giving 600. The cached key stays unchanged
			// because the cache is written only after getString succeeds.
			jObj = (JSONObject) result.data;
			String secretKey = jObj.getString("secretKey");
			SecurityDataCenter.setCameraSecretKey(secretKey);
			result.data = secretKey;
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * Lists camera apps, with OS_TYPE fixed at 1. Each entry must have name, pack_name,
	 * class_name, url and jump_browser; jump_browser 1 maps to true and any other number to false.
	 */
	public static HttpResult queryCameraAppInfoList() {

		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.CAMERA_APP_LIST_URL// 
				+ "?eventID=qry.camera"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID//
				+ "&OS_TYPE=1";

		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "queryCameraAppInfoList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}

		try {
			JSONObject jObj = (JSONObject) result.data;
			List<CameraAppInfo> list = new ArrayList<CameraAppInfo>();

			JSONArray jArray = jObj.getJSONArray("cam_list");
			for (int index = 0; index < jArray.length(); index++) {
				jObj = jArray.getJSONObject(index);
				String name = jObj.getString("name");
				String pack_name = jObj.getString("pack_name");
				String class_name = jObj.getString("class_name");
				String camUrl = jObj.getString("url");
				boolean jumpBrowser = jObj.getInt("jump_browser") == 1;

				CameraAppInfo info = new CameraAppInfo(name, pack_name, class_name, camUrl, jumpBrowser);
				list.add(info);
			}
			// As with the sensor list, the cache and data are replaced only after every entry has
			// parsed. A failure leaves the raw JSON in data and the cache untouched.
			SecurityDataCenter.setCameraAppInfoList(list);
			result.data = list;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * Fetches camera_list entries with their id, name, user name and password, builds LejiaCamera
	 * objects, and caches the list in SecurityDataCenter. A missing field in any entry aborts the
	 * whole parse with 600.
	 */
	public static HttpResult queryLejiaCameraInfoList() {

		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.LEJIA_CAMERA_LIST_URL// 
				+ "?eventID=qry.camera_list"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&HOME_ID=" + user.getHomeId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "queryLejiaCameraInfoList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}

		try {
			JSONObject jObj = (JSONObject) result.data;
			ArrayList<LejiaCamera> list = new ArrayList<LejiaCamera>();

			JSONArray jArray = jObj.getJSONArray("camera_list");
			for (int index = 0; index < jArray.length(); index++) {
				jObj = jArray.getJSONObject(index);
				String id = jObj.getString("id");
				String cameraName = jObj.getString("camera_name");
				String userName = jObj.getString("user_name");
				String pwd = jObj.getString("password");
				LejiaCamera camera = new LejiaCamera(id, cameraName, userName, pwd);
				list.add(camera);
			}
			SecurityDataCenter.setLejiaCameraInfoList(list);
			result.data = list;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * Posts the four camera fields under add.camera. On success it hands a LejiaCamera built from
	 * the arguments to SecurityDataCenter.addLejiaCameraInfo instead of re-querying, so the cache
	 * reflects what was sent.
	 */
	public static HttpResult addLejiaCamera(String id, String camName, String camUserName, String camUserPwd) {
		UserInfo user = UserManager.getCurrentUser();
		String url;
		url = AppEnv.LEJIA_CAMERA_LIST_URL// 
				+ "?eventID=add.camera"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = new HttpResult();
		JSONObject jObj = new JSONObject();

		// Any failure while putting the fields returns 601 before the POST is made.
		try {
			jObj.put("id", id);
			jObj.put("camera_name", camName);
			jObj.put("user_name", camUserName);
			jObj.put("password", camUserPwd);
		} catch (Exception e) {
			result.code = 601;// json exception
			AppLog.error(TAG, e);
			return result;
		}
		// On a failed POST the cache is not touched and the server's result is returned as is.
		result = HttpClient.post(url, jObj);
		AppLog.logRequest(TAG, "addLejiaCamera", url, jObj, result);

		if (result.isSuccess()) {
			LejiaCamera camera = new LejiaCamera(id, camName, camUserName, camUserPwd);
			SecurityDataCenter.addLejiaCameraInfo(camera);
		}
		return result;
	}

	/**
	 * Same request shape as addLejiaCamera but under edit.camera. Only on success does it pass the
	 * id and new values to SecurityDataCenter.modifyLejiaCameraInfo.
	 */
	public static HttpResult modifyLejiaCamera(String id, String camName, String camUserName, String camUserPwd) {
		UserInfo user = UserManager.getCurrentUser();
		String url;
		url = AppEnv.LEJIA_CAMERA_LIST_URL// 
				+ "?eventID=edit.camera"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = new HttpResult();
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("id", id);
			jObj.put("camera_name", camName);
			jObj.put("user_name", camUserName);
			jObj.put("password", camUserPwd);
		} catch (Exception e) {
			result.code = 601;// json exception
			AppLog.error(TAG, e);
			return result;
		}
		result = HttpClient.post(url, jObj);
		AppLog.logRequest(TAG, "modifyLejiaCamera", url, jObj, result);
		if (result.isSuccess()) {
			SecurityDataCenter.modifyLejiaCameraInfo(id, camName, camUserName, camUserPwd);
		}
		return result;
	}

	/**
	 * Sends only the camera id under del.camera. Only on success does it tell SecurityDataCenter
	 * to drop that id.
	 */
	public static HttpResult delLejiaCamera(String id) {
		UserInfo user = UserManager.getCurrentUser();
		String url;
		url = AppEnv.LEJIA_CAMERA_LIST_URL// 
				+ "?eventID=del.camera"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = new HttpResult();
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("id", id);
		} catch (Exception e) {
			result.code = 601;// json exception
			AppLog.error(TAG, e);
			return result;
		}
		result = HttpClient.post(url, jObj);
		AppLog.logRequest(TAG, "delLejiaCamera", url, jObj, result);
		if (result.isSuccess()) {
			SecurityDataCenter.delLejiaCameraInfo(id);
		}
		return result;
	}

	/**
	 * Reads a lock's door_list into LockRecord objects. type and create_time are read with
	 * optString, so their absence does not fail an entry; a missing door_list still throws and
	 * gives 600.
	 */
	public static HttpResult queryLockOpenRecordList(String devId) {
		UserInfo user = UserManager.getCurrentUser();
		final String url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=qry.open_door"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId()//
				+ "&DEV_ID=" + devId;

		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "queryLockOpenRecordList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		// The cast sits outside the try, so only errors raised inside it become code 600.
		JSONObject jObj = (JSONObject) result.data;
		JSONObject object;
		try {
			List<LockRecord> list = new ArrayList<LockRecord>();
			JSONArray jArray = jObj.getJSONArray("door_list");
			for (int index = 0; index < jArray.length(); index++) {
				object = (JSONObject) jArray.get(index);
				LockRecord record = new LockRecord();
				record.setType(object.optString("type"));
				record.setCreateTime(DateUtils.parseWithPattern(object.optString("create_time"), "yyyy-MM-dd HH:mm:ss"));
				list.add(record);
			}
			result.data = list;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * Parses the same door_list shape as queryLockOpenRecordList, but for door_alarm and strictly.
	 * A missing type or create_time throws JSONException and fails the whole list with 600.
	 */
	public static HttpResult queryLockAlertRecordList(String devId) {
		UserInfo user = UserManager.getCurrentUser();
		final String url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=qry.door_alarm"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&SID=" + user.getSessionId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&DEV_ID=" + devId;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "queryLockAlertRecordList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONObject jObj = (JSONObject) result.data;
			List<LockRecord> list = new ArrayList<LockRecord>();
			JSONArray jArray = jObj.getJSONArray("door_list");

			for (int index = 0; index < jArray.length(); index++) {
				JSONObject object = jArray.getJSONObject(index);
				LockRecord record = new LockRecord();
				record.setType(object.getString("type"));
				record.setCreateTime(DateUtils.parseWithPattern(object.getString("create_time"), "yyyy-MM-dd HH:mm:ss"));
				list.add(record);
			}
			result.data = list;
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * Returns the users of a lock, each with the open ways, as type and index pairs, registered
	 * for them.
	 */
	public static HttpResult queryLockOpenWay(String devId) {
		UserInfo user = UserManager.getCurrentUser();
		final String url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=qry.open_door_way"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&SID=" + user.getSessionId()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&DEV_ID=" + devId;

		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "queryLockOpenWay", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}

		JSONObject object;
		JSONObject jObj = (JSONObject) result.data;
		List<UserLockOpenWay> list = new ArrayList<UserLockOpenWay>();
		// A missing or non-positive count returns an empty list without reading user_list. The
		// server's count, not the array length, decides whether anything is parsed.
		if (jObj.optInt("count") <= 0) {
			result.data = list;
			return result;
		}

		try {
			JSONArray jArray = jObj.getJSONArray("user_list");
			for (int index = 0; index < jArray.length(); index++) {
				object = jArray.getJSONObject(index);
				UserLockOpenWay way = new UserLockOpenWay();
				way.setUserId(object.getString("user_id"));
				way.setUserName(object.getString("user_name"));

				List<LockOpenWay> openlist = new ArrayList<LockOpenWay>();
				// Per user, door_way_count gates the inner array the same way, and a user with
				// count 0 still gets an empty list. Example: count 2, and one user whose
				// door_way_count is 1 with door_way_list [{type:1,index:3}]. That yields one
				// UserLockOpenWay holding LockOpenWay(1, 3).
				if (object.optInt("door_way_count") > 0) {
					JSONArray jopenArray = object.getJSONArray("door_way_list");
					for (int i1 = 0; i1 < jopenArray.length(); i1++) {
						// object is reassigned to each inner entry. This works only because the
						// user's id and name were read before the loop.
						object = jopenArray.getJSONObject(i1);
						LockOpenWay lock = new LockOpenWay(object.getInt("type"), object.getInt("index"));
						openlist.add(lock);
					}
				}
				way.setLockOpenWayList(openlist);

				list.add(way);
			}
			result.data = list;
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	/**
	 * A null openList is treated as empty, so the request then carries count 0 and an empty
	 * door_way_list.
	 */
	public static HttpResult setUserLockOpenWay(String userId, String devId, List<LockOpenWay> openList) {

		if (openList == null) {
			openList = new ArrayList<LockOpenWay>();
		}

		HttpResult result = new HttpResult();
		UserInfo user = UserManager.getCurrentUser();
		final String url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=set.open_door_way"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&SID=" + user.getSessionId()//
				+ "&APP_ID=" + AppEnv.APP_ID;//
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("user_id", userId);
			jObj.put("dev_id", devId);
			// count is taken from the list size, so it always equals the length of door_way_list.
			jObj.put("count", openList.size());

			JSONArray jopenArray = new JSONArray();
			for (int i = 0; i < openList.size(); i++) {
				LockOpenWay lock = openList.get(i);
				JSONObject openobj = new JSONObject();
				openobj.put("type", lock.getType());
				openobj.put("index", lock.getIndex());
				jopenArray.put(openobj);
			}
			jObj.put("door_way_list", jopenArray);
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 601;// json exception
			return result;
		}

		// The server's result is returned as is; no local cache is updated here.
		result = HttpClient.post(url, jObj);
		AppLog.logRequest(TAG, "setUserLockOpenWay", url, jObj, result);
		return result;
	}

	/**
	 * Posts a single type and index pair to check.open_door_way and returns the server's result
	 * without parsing it.
	 */
	public static HttpResult checkLockOpenWayValid(String userId, int type, int index) {
		HttpResult result = new HttpResult();
		UserInfo user = UserManager.getCurrentUser();
		final String url = AppEnv.SVC_SMART_LOCK_URL// 
				+ "?eventID=check.open_door_way"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&SID=" + user.getSessionId()//
				+ "&APP_ID=" + AppEnv.APP_ID;
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("dev_id", userId);
			jObj.put("open_type", type);
			jObj.put("open_index", index);
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 601;// json exception
			return result;
		}

		result = HttpClient.post(url, jObj);
		AppLog.logRequest(TAG, "checkLockOpenWayValid", url, jObj, result);
		return result;
	}

	public static HttpResult setLockTempPassword(DumbDevice device, int timeMinute, int count, String pwd) {
		HttpResult result = new HttpResult();
		// Local validation runs before any command is sent. device must be non-null, minutes and
		// count positive, and pwd exactly six characters long; any violation returns 653.
		if (device == null || timeMinute <= 0 || count <= 0 || TextUtils.isEmpty(pwd) || pwd.length() != 6) {
			result.code = 653;
			return result;
		}
		int pwdInt = DevIdUtil.parseInt(pwd, -1);
		// The parsed value must lie between 100000 and 999999, so six characters that start with 0
		// or that fail to parse (falling back to the -1 passed in) are also rejected with 653.
		if (pwdInt < 100000 || pwdInt > 999999) {
			result.code = 653;
			return result;
		}

		// Packs the values as comma-separated key:value pairs. For 30 minutes, 5 uses and password
		// 123456 the command is time_min:30,count:5,pwd:123456. It goes to the hub along with the
		// lock's address, ID and product code.
		final String cmd = "time_min:" + timeMinute + ",count:" + count + ",pwd:" + pwd;
		return DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), "general", "set_pwd", cmd, //
				device.getAddr(), device.getId(), device.getProductCode());
	}

	public static HttpResult cancelLockTempPassword(DumbDevice device) {
		// Clears the lock's temporary password through the hub with an empty command. device is
		// dereferenced, so it must not be null.
		return DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), "general", "clear_pwd", "", //
				device.getAddr(), device.getId(), device.getProductCode());
	}

	public static HttpResult queryLockTempPassword(DumbDevice device) {
		// param is empty
		HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), "general", "query_pwd", "", //
				device.getAddr(), device.getId(), device.getProductCode());
		// A failed hub command is returned unchanged, without parsing.
		if (!result.isSuccess()) {
			return result;
		}

		// On success, commit is expected to leave a JSONObject in data. left_time, left_count and
		// pwd map to remaining minutes, remaining uses and the password; any missing key gives
		// 600.
		JSONObject jObj = (JSONObject) result.data;
		try {
			LockTempPwd info = new LockTempPwd();
			info.setLeftMinutes(jObj.getInt("left_time"));
			info.setLeftCount(jObj.getInt("left_count"));
			info.setPassword(jObj.getString("pwd"));
			result.data = info;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}

	public static HttpResult sendLockTempPassword(DumbDevice device, LockTempPwd info) {
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.MOBILE_CMD_URL// 
				+ "?eventID=send.sms"//
				+ "&MOBILE=" + user.getMobile()//
				+ "&APP_ID=" + AppEnv.APP_ID//
				+ "&SID=" + user.getSessionId();

		// Runs the same query_pwd exchange with the hub as queryLockTempPassword, with the same
		// lock address, ID and product code.
		HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), "general", "query_pwd", "", //
				device.getAddr(), device.getId(), device.getProductCode());
		if (!result.isSuccess()) {
			return result;
		}

		// Parsing matches queryLockTempPassword, so a successful result carries a freshly built
		// LockTempPwd and a missing key gives 600.
		JSONObject jObj = (JSONObject) result.data;
		try {
			LockTempPwd pwd = new LockTempPwd();
			pwd.setLeftMinutes(jObj.getInt("left_time"));
			pwd.setLeftCount(jObj.getInt("left_count"));
			pwd.setPassword(jObj.getString("pwd"));
			result.data = pwd;
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;// json exception
		}
		return result;
	}
}
