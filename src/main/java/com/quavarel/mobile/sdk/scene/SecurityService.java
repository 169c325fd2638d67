/*
 * Security service of scene type "9" that serializes into the scene JSON format with an empty,
 * Base64-encoded action script.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityService extends Service {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "SecurityService";

	public SecurityService(String id, String name, String logo, String type, boolean statusOn, boolean isDefault, String execMode, String notifyUrl) {
		super(id, name, logo, type, statusOn, isDefault, execMode, notifyUrl);
	}

	/**
	 * The no-arg constructor fixes the type to "9", which matches the scene_type that toJson
	 * always writes.
	 */
	public SecurityService() {
		setType("9");
	}

	@Override
	public JSONObject toJson(String currentMobile) {
		JSONObject js = new JSONObject();
		try {
			js.put("mobile", currentMobile);
			js.put("scene_id", getId());
			js.put("scene_name", getName());
			js.put("scene_type", "9");
			js.put("scene_logo", getLogo());
			js.put("template_type", 0);
			js.put("scene_status", isStatusOn() ? 1 : 0);
			js.put("is_default", isDefault() ? 1 : 0);
			js.put("exec_mode", getExecMode());
			js.put("notify_url", getNotifyUrl());

			// scene_script is the Base64 text of a fixed script with reverse 0, action_count 0 and
			// an empty actions array, whatever the object's other state.
			JSONObject scriptJS = new JSONObject();
			scriptJS.put("reverse", 0);

			JSONArray actionsJA = new JSONArray();
			scriptJS.put("action_count", 0);
			scriptJS.put("actions", actionsJA);

			js.put("scene_script", Base64Util.encode(scriptJS.toString()));
		} catch (Exception e) {
			// Unlike SecurityAction.toJson, any exception here makes the method return null, so
			// callers have to check the result.
			AppLog.error(TAG, e);
			js = null;
		}
		
		return js;
	}

	/**
	 * Only delegates to Service.toSerializableJson and adds nothing.
	 */
	@Override
	public JSONObject toSerializableJson() {
		return super.toSerializableJson();
	}
}
