/*
 * Talks to the relation endpoint at AppEnv.DUMP_DEV_URL to list, create and delete device
 * linkages. Each call builds the same query string from the current user's mobile, home id and
 * session id plus the app and channel ids. It then either GETs and parses the reply, or POSTs a
 * JSON body. Results come back as HttpResult: code 600 marks a reply that could not be parsed, and
 * 601 a request body that could not be built, in which case no request is sent.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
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

public class DevRelationService{
	
	/**
	 * 获取所有设备关联动作，设备与服务关联
	 * 
	 * @return
	 */
	public static HttpResult fetchDevRelations() {
		// Requires a logged-in user, because the result of getCurrentUser is dereferenced without
		// a check.
		UserInfo currentUser = UserManager.getCurrentUser();
		String url = AppEnv.DUMP_DEV_URL + "?eventID=qry.dcr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = HttpClient.get(url);
		AppLog.debug("DevRelationBiz", "getDevRelations() url=" + url + ", code=" + result.code
				+ ", msg=" + result.message + ", obj=" + result.data);
		// On success, data holds a JSONObject whose dev_cr array is turned, item by item, into
		// DevRelation objects. A missing key makes getString or getInt throw.
		if (result.isSuccess()) {
			try {
				JSONObject jsonObject = (JSONObject) result.data;
	            JSONArray jsonArray = jsonObject.getJSONArray("dev_cr");
	            List<DevRelation> results = new ArrayList<>();
	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject item = jsonArray.getJSONObject(i);
	                DevRelation cr = new DevRelation();
	                
	                cr.dev_id = item.getString("dev_id");
	                cr.dev_addr = item.getString("dev_addr");
	                cr.dev_type = item.getInt("dev_type");
	                cr.dev_channel = item.getInt("dev_channel");
	                
	                // uc_type arrives as a string. An empty value leaves the field at its default
	                // 0 instead of reaching Integer.parseInt.
	                String uc_type = item.getString("uc_type");
	                if (!TextUtils.isEmpty(uc_type)) {
	                    cr.uc_type = Integer.parseInt(uc_type);
	                }
	                cr.uc_cate = item.getInt("uc_cate");
	                cr.uc_id = item.getString("uc_id");
	                cr.uc_name = item.getString("uc_name");

	                cr.uc_scene_id = item.getString("uc_scene_id");

	                cr.uc_ct = item.getString("uc_ct");
	                cr.uc_cf = item.getString("uc_cf");	                
	                cr.uc_cm = item.getString("uc_cm");

	                String uc_scene_type = item.getString("uc_scene_type");
	                if(uc_scene_type!=null&&!uc_scene_type.equals("")) {
	                    cr.uc_scene_type = Integer.parseInt(uc_scene_type);
	                }
	                cr.param = item.getString("param");
	                cr.uc_addr = item.getString("uc_addr");
	                cr.uc_scene_name = item.getString("uc_scene_name");
	                results.add(cr);
	            }
	            // data is swapped from the raw JSON to a List<DevRelation>, the shape that
	            // DevRelationCache.replaceAll takes.
	            result.data = results;
	        } catch (Exception e) {
	            AppLog.error("DevRelationBiz", e);
	            // Any failure in the loop leaves data as the raw JSONObject and marks the result
	            // 600. Callers must check the code before casting data to a list.
	            result.code = 600;
	        }
		}
		return result;
	}

	/**
	 * 添加设备联动
	 * @param devId
	 * @param devServiceType
	 * @param sceneId
	 * @param param
	 * @return
	 */
	public static HttpResult saveDevRelation(String devId, String devServiceType,
										  String sceneId, String param) {
		UserInfo currentUser = UserManager.getCurrentUser();
		// Uses the same set.cr event as saveServiceRelation, but with a smaller body.
		String url = AppEnv.DUMP_DEV_URL + "?eventID=set.cr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = new HttpResult();
		JSONObject json= new JSONObject();
		try {
			json.put("mobile", currentUser.getMobile());

			json.put("dev_id", devId);
			// The service type string is sent under the dev_channel key, and sceneId is sent under
			// uc_id.
			json.put("dev_channel", devServiceType);
			json.put("uc_id", sceneId);
			AppLog.debug("DevRelationBiz", "setDevRelation() param=" + param);

			// param is Base64-encoded before it goes into the body; only its plain text is logged.
			json.put("param", Base64Util.encode(param));
		}
		catch (Exception e) {
			AppLog.error("DevRelationBiz", e);
			// If building the body fails, the method returns here with code 601 and no request is
			// made.
			result.code = 601;
			return result;
		}
		result = HttpClient.post(url, json);
		AppLog.debug("DevRelationBiz", "setDevRelation() url=" + url + ", json=" + json + ", code=" + result.code
				+ ", msg=" + result.message + ", obj=" + result.data);

		return result;
	}

	/**
	 * 添加服务联动
	 * @param devId
	 * @param devAddr
	 * @param devServiceType
	 * @param ucId
	 * @param ucAddr
	 * @param sceneId
	 * @param param
	 * @return
	 */
	public static HttpResult saveServiceRelation(String devId,String devAddr, String devServiceType,
										  String ucId, String ucAddr, String sceneId, String param) {
		UserInfo currentUser = UserManager.getCurrentUser();
		String url = AppEnv.DUMP_DEV_URL + "?eventID=set.cr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = new HttpResult();
		JSONObject json= new JSONObject();
		try {
			json.put("mobile", currentUser.getMobile());

			json.put("dev_id", devId);
			json.put("dev_addr", devAddr);
			// Unlike saveDevRelation, sceneId goes under uc_scene_id, while uc_id and the two
			// addresses carry their own arguments.
			json.put("dev_channel", devServiceType);
			json.put("uc_id", ucId);
			json.put("uc_addr", ucAddr);
			json.put("uc_scene_id", sceneId);
			AppLog.debug("DevRelationBiz", "setServiceRelation() param=" + param);

			json.put("param", Base64Util.encode(param));
		}
		catch (Exception e) {
			AppLog.error("DevRelationBiz", e);
			result.code = 601;
			return result;
		}
		result = HttpClient.post(url, json);
		AppLog.debug("DevRelationBiz", "setServiceRelation() url=" + url + ", json=" + json + ", code=" + result.code
				+ ", msg=" + result.message + ", obj=" + result.data);

		return result;
	}

	/** 删除设备联动
	 * @param devId
	 * @param devServiceType
	 * @return
	 */
	public static HttpResult deleteDevRelation(String devId, String devServiceType){
		UserInfo currentUser = UserManager.getCurrentUser();
		// The deletion body carries home_id, dev_id and dev_channel and has no mobile field,
		// unlike the save calls.
		String url = AppEnv.DUMP_DEV_URL + "?eventID=del.ctl_releation";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = new HttpResult();
		JSONObject json= new JSONObject();
		try {
			json.put("home_id", currentUser.getHomeId());
			json.put("dev_id", devId);
			json.put("dev_channel",devServiceType);
			AppLog.debug("DevRelationBiz", "delDevRelation() json："+json);
		}
		catch (Exception e) {
			AppLog.error("DevRelationBiz", e);
			result.code = 601;
			return result;
		}
        // The POST result replaces the placeholder, so its code and data are what the caller sees.
        result = HttpClient.post(url, json);
		AppLog.debug("DevRelationBiz", "delDevRelation() url=" + url + ", json=" + json + ", code=" + result.code
				+ ", msg=" + result.message + ", obj=" + result.data);

		return result;
	}
}
