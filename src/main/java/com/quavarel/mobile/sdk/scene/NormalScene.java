/*
 * Represents an ordinary scene of type "1" using the normal template. It holds dependent devices
 * with one main device, an ordered list of device actions, and a flag to run them in reverse.
 * toJson turns these into the server payload, packing the actions and the reverse flag into a
 * Base64 scene_script. toSerializableJson adds the reverse flag to the parent's serializable JSON,
 * and copyFrom fills this scene from a CompatScene field by field.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NormalScene extends Scene {
	private  static final String TAG = "NormalScene";
	private static final long serialVersionUID = 1L;
	private boolean isReverseOn;
	
	public NormalScene() {
		super();
		setType("1");
		setTemplateType(Scene.TEMPLATE_TYPE_NORMAL);
	}
	
	/**
	 * 获取是否按逆序执行。
	 * @return true：按逆序执行；false：按顺序执行。
	 */
	public boolean isReverseOn() {
		return isReverseOn;
	}

	/**
	 * 设置是否按逆序执行。
	 * @param isReverseOn true：按逆序执行；false：按顺序执行。
	 */
	public void setReverseOn(boolean isReverseOn) {
		this.isReverseOn = isReverseOn;
	}

	protected void copyFrom(CompatScene scene) {
		setId(scene.getId());
		setName(scene.getName());
		setType(scene.getType());
		setLogo(scene.getLogo());
		setStatus(scene.isStatusOn());
		setIsDefault(scene.isDefault());
		setExecMode(scene.getExecMode());
		setNotifyUrl(scene.getNotifyUrl());
		
		// Scene's list setters keep the list objects they are given rather than copying them, and
		// they replace null with a new empty list.
		setDeviceIds(scene.getDeviceIds());
		setMainDeviceId(scene.getMainDeviceId());
		setDevActions(scene.getDevActions());
		setReverseOn(scene.isReverseOn());
	}
	
	/**
     * 生成场景数据，其中scene_script为Base64编码后的行为脚本。
     * @param mobile 手机号码
     * @return 生成的场景数据，生成时出现异常，则返回null。
	 */
	@Override
    public JSONObject toJson(String mobile) {
    	JSONObject object = new JSONObject();
    	try {
    		object.put("mobile", mobile);
    		object.put("scene_id", getId());
    		object.put("scene_name", getName());
    		object.put("scene_type", "1");
    		object.put("scene_logo", getLogo());
    		object.put("template_type", getTemplateType());
    		object.put("scene_status", this.isStatusOn() ? 1 : 0);
    		object.put("is_default", this.isDefault() ? 1 : 0);
    		object.put("exec_mode", this.getExecMode());
    		object.put("notify_url", this.getNotifyUrl());
    		
    		// depend_dev_list is left out entirely when the scene has no devices.
    		if(!getDeviceIds().isEmpty()){
    			JSONArray jsonArray = new JSONArray();
    			JSONObject jsonObj;
    			for (String devId: getDeviceIds()) {
    				jsonObj = new JSONObject();
		    		jsonObj.put("dev_id", devId);
		    		// A device is flagged main only when its id equals mainDeviceId. For example,
		    		// ids [a, b] with main b give a "0" and b "1", and a null main id leaves every
		    		// flag "0".
		    		if(devId.equals(getMainDeviceId())){
		    			jsonObj.put("main_flag", "1");
		    		} else {
		    			jsonObj.put("main_flag", "0");
		    		}
		    		jsonArray.put(jsonObj);
    			}
	    		object.put("depend_dev_list", jsonArray);
    		}
        	
        	JSONObject jsonObj2 = new JSONObject();
        	jsonObj2.put("reverse", isReverseOn() ? 1 : 0);
        	
        	JSONArray jsonArray2 = new JSONArray();
    		for(Action act: getDevActions()){
    			jsonArray2.put(act.toJson());
    		}
        	// For two actions run in reverse, the script reads reverse 1, action_count 2 and an
        	// actions array with two entries.
        	jsonObj2.put("action_count", getDevActions().size());
        	jsonObj2.put("actions", jsonArray2);
        	
        	object.put("scene_script", Base64Util.encode(jsonObj2.toString()));
    	} catch (Exception e) {
    		AppLog.error(TAG, e);
    		// After logging, any failure discards the object so that null is returned.
    		object = null;
    	}
		return object;
    }
	
	@Override
	public JSONObject toSerializableJson() {
		JSONObject json = super.toSerializableJson();
		try {
			json.put("isReverseOn", isReverseOn);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public void setActions(List<Action> devActions, StatusCallback callback) {

	}
	
	public void setReverse(boolean isReverseOn, StatusCallback callback) {

	}
	
	public void setName(String name, StatusCallback callback) {

	}
}
