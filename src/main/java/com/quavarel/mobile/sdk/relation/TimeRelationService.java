/*
 * Lists, saves and deletes timer-driven linkages on the endpoint at AppEnv.DUMP_DEV_URL. Each call
 * adds the current user's mobile, home id and session id, plus the app and channel ids, to the
 * query string. The fetch GETs the reply and parses it into TimeRelation objects; save and delete
 * POST a JSON body keyed by timer_id. Code 600 marks a reply that could not be parsed, and 601 a
 * body that could not be built.
 */
package com.quavarel.mobile.sdk.relation;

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

public class TimeRelationService {

	/** 获取定时触发动作列表
	 * @return
	 */
	public static HttpResult fetchTimeRelations() {
		UserInfo currentUser = UserManager.getCurrentUser();
        String url = AppEnv.DUMP_DEV_URL + "?eventID=qry.tcr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;

        HttpResult result = HttpClient.get(url);
		// Only a successful reply is parsed; any other result is returned untouched.
		if (result.isSuccess()) {
			List<TimeRelation> results = new ArrayList<>();
			try {
				JSONObject jsonObject = (JSONObject) result.data;
				// Each element of timer_cr becomes one TimeRelation. A missing key, or a value
				// that getInt cannot read as a number, throws and sets code 600 for the whole
				// list.
				JSONArray jsonArray = jsonObject.getJSONArray("timer_cr");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					TimeRelation cr = new TimeRelation();
					
					cr.cron_tab = item.getString("cron_tab");
					cr.param = item.getString("param");
					cr.timer_id = item.getString("timer_id");

		            cr.uc_addr = item.getString("uc_addr");
		            // Here uc_type and uc_scene_type are read with getInt. An empty string
		            // therefore fails the fetch, instead of leaving 0 as DevRelationService does.
		            cr.uc_type = item.getInt("uc_type");
		            cr.uc_cate = item.getInt("uc_cate");
					cr.uc_cf = item.getString("uc_cf");
					cr.uc_cm = item.getString("uc_cm");
					cr.uc_ct = item.getString("uc_ct");
					cr.uc_id = item.getString("uc_id");
					cr.uc_scene_id = item.getString("uc_scene_id");
					cr.uc_scene_type = item.getInt("uc_scene_type");
					
					results.add(cr);
				}
				result.data = results;
			}
			catch (Exception e) {
				AppLog.error("TimeRelationBiz", e);
				// On failure, data still holds the raw JSONObject, so callers must check the code
				// before casting data to a list.
				result.code = 600;
			}
		}
		return result;
	}

	/** 添加定时触发服务联动
	 * @param timerId
	 * @param ucId
	 * @param ucSceneId
	 * @param cronTab
	 *            定时时间
	 * @param param
	 *            设备自动控制命令，同联动触发动作
	 * @return
	 */
	public static HttpResult saveTimeRelation(String timerId, String ucId, String ucSceneId, String cronTab, String param) {
		UserInfo currentUser = UserManager.getCurrentUser();
		String url = AppEnv.DUMP_DEV_URL + "?eventID=set.tcr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = new HttpResult();
		JSONObject json= new JSONObject();
		try {
			json.put("mobile", currentUser.getMobile());

			json.put("timer_id", timerId);
			json.put("uc_id", ucId);
			json.put("uc_scene_id", ucSceneId);
			// param is sent Base64-encoded, while cronTab is sent as given.
			json.put("param", Base64Util.encode(param));
			json.put("cron_tab", cronTab);
		}
		catch (Exception e) {
			AppLog.error("TimeRelationBiz", e);
			result.code = 601;
			return result;
		}
        // The POST result is returned directly, without the debug log the other calls write.
        return HttpClient.post(url, json);
	}

	public static HttpResult deleteTimeRelation(String timerId){
		UserInfo currentUser = UserManager.getCurrentUser();
		String url = AppEnv.DUMP_DEV_URL + "?eventID=del.tcr";
		url += "&MOBILE=" + currentUser.getMobile();
		url += "&HOME_ID=" + currentUser.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + currentUser.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = new HttpResult();
		JSONObject json= new JSONObject();
		try {
			json.put("mobile", currentUser.getMobile());

			// Besides the mobile number, deletion needs only the timer id.
			json.put("timer_id", timerId);
		}
		catch (Exception e) {
			AppLog.error("TimeRelationBiz", e);
			result.code = 601;
			return result;
		}
		result = HttpClient.post(url, json);
		AppLog.debug("TimeRelationBiz", "delTimeRelation() url=" + url + ", json=" + json + ", code=" + result.code
				+ ", msg=" + result.message + ", obj=" + result.data);

		return result;
	}
}
