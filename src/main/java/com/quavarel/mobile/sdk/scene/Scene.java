/*
 * Abstract scene that holds the bound device ids, the main device id, a template type and a list
 * of device actions. addDevAction and updateDevAction replace an action by device id rather than
 * adding a second one. toSerializableJson adds all of these to the parent's JSON, tagging each
 * action with its class name.
 */
package com.quavarel.mobile.sdk.scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 场景。
 */
public abstract class Scene extends Service {
	private static final long serialVersionUID = 1L;
	
	public static final int TEMPLATE_TYPE_NORMAL = 1;
    public static final int TEMPLATE_TYPE_SOS = 2;

	/**
	 * 场景支持的设备成员id列表。
	 */
	public List<String> deviceIds = new ArrayList<String>();
	
	/**
	 * 当绑定多个设备时，主设备的id。
	 */
	private String mainDeviceId;
	
	/**
     * 模板类型
     */
	private int templateType;
	
	/**
     * 多个设备的执行动作
     */
	private List<Action> devActions = new ArrayList<Action>();
	
	/**
	 * Adding goes through update, so an action for a device that already has one overwrites it
	 * instead of adding a duplicate.
	 */
	public void addDevAction(Action action) {
		updateDevAction(action);
	}
	
	public void removeDevAction(Action action) {
		boolean isFind = false;
		for(Action act: devActions){
			// Removal happens only when some stored action has the same device id; List.remove
			// then matches the given action by equals.
			if(act.getDeviceId().equals(action.getDeviceId())){
				isFind = true;
				break;
			}
		}
		if(isFind) devActions.remove(action); 
	}
	
	public void updateDevAction(Action action) {
		boolean isFind = false;
		for(Action act: devActions){
			if(act.getDeviceId().equals(action.getDeviceId())){
				isFind = true;
				// The existing action keeps its place and identity and takes the new values
				// through copyFrom. The passed action is appended only when no device id matches.
				act.copyFrom(action);
				break;
			}
		}
		if(!isFind) devActions.add(action);
	}

	protected int getTemplateType() {
		return templateType;
	}

	protected void setTemplateType(int mTemplateType) {
		templateType = mTemplateType;
	}

	/**
	 * 获取主设备id。
	 * @return 主设备id。
	 */
	protected String getMainDeviceId() {
		return mainDeviceId;
	}

	/**
	 * 设置主设备id。
	 * @param mainDeviceId 主设备id
	 */
	public void setMainDeviceId(String mainDeviceId) {
		this.mainDeviceId = mainDeviceId;
	}

	/**
	 * 获取绑定的设备id列表。
	 * @return 绑定的设备id列表。
	 */
	public List<String> getDeviceIds() {
		return deviceIds;
	}

	/**
	 * 设置绑定的设备id列表。
	 * @param deviceIds 绑定的设备id列表。
	 */
	public void setDeviceIds(List<String> deviceIds) {
		// A null passed here becomes a new empty list, so iterating the device ids does not fail
		// on it.
		this.deviceIds = (deviceIds == null ? new ArrayList<String>() : deviceIds);
	}
	

	/**
	 * 获取场景的行为列表。
	 * @return 场景的行为列表。
	 */
	public List<Action> getDevActions() {
		return devActions;
	}

	/**
	 * 设置场景的行为列表。
	 * @param devActions 场景的行为列表。
	 */
	public void setDevActions(List<Action> devActions) {
		this.devActions = (devActions == null ? new ArrayList<Action>() : devActions);
	}
	
	@Override
	public JSONObject toSerializableJson() {
		JSONObject json = super.toSerializableJson();
		try {
			json.put("templateType", templateType);
			json.put("mainDeviceId", mainDeviceId);
			JSONArray deviceIdsArray = new JSONArray();
			for(String deviceId: deviceIds){
				deviceIdsArray.put(deviceId);
			}
			json.put("deviceIds", deviceIdsArray);
			JSONArray devActionsArray = new JSONArray();
			for(Action act: devActions){
				JSONObject actionJson = act.toJson();
				// The concrete class name is stored beside each action's JSON, so the serialized
				// form keeps the action's actual type.
				actionJson.put("ActionType", act.getClass().getName());
				devActionsArray.put(actionJson);
			}
			json.put("devActions", devActionsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
