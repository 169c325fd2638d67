/*
 * Runs a scene by committing an "execute" command of kind "scene_normal" to the hub device,
 * passing only the scene's id and name as JSON.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;

import org.json.JSONObject;

/**
 * 场景业务类。
 */
public class SceneBiz {
	private final static String TAG = "SceneBiz";

	/**
	 * 执行场景。
	 * @param scene 待执行的场景。
	 * @return 执行该场景的结果信息。
	 */
	public static HttpResult execute(Scene scene)
	{
		HttpResult result = new HttpResult();
		JSONObject commandParam = new JSONObject();
		
		try {
			commandParam.put("scene_id", scene.getId());
			commandParam.put("scene_name", scene.getName());
		} catch (Exception e) {
			AppLog.error(TAG, e);
			// If building the parameters fails, a result with code 601 is returned and nothing is
			// sent.
			result.code = 601;
			return result;
		}
		
		return DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), 
				"scene_normal", "execute", commandParam.toString(), "", "", 0);
	}
}
