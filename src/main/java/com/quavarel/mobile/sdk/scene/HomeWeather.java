/*
 * Holds a home weather scene that ties one temperature/humidity device to a temperature range and
 * a humidity range. toJson builds the server payload: the scene fields, a one-entry dependency
 * list marking that device as main, and a Base64 scene_script holding the ranges and the device id
 * and address. toSerializableJson instead extends the parent's serializable JSON with the same
 * fields under their Java names.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWeather extends Service {
	private  static final String TAG = "HomeWeather";
	/**
	 * Id of the single device the scene depends on; it is written both into depend_dev_list and
	 * inside the encoded script.
	 */
	private String constantTempHumDevId;
	private String constantTempHumDevAddr;
	private int temperatureLow;
	private int temperatureHigh;
	private int humidityLow;
	private int humidityHigh;
	
	public HomeWeather(String id, String name, String logo, String type,
			boolean statusOn,boolean isDefault,String execMode,String notifyUrl,String constantTempHumDevId,
			String constantTempHumDevAddr, int temperatureLow,
			int temperatureHigh, int humidityLow, int humidityHigh) {
		super(id, name, logo, type, statusOn,isDefault,execMode,notifyUrl);
		this.constantTempHumDevId = constantTempHumDevId;
		this.constantTempHumDevAddr = constantTempHumDevAddr;
		this.temperatureLow = temperatureLow;
		this.temperatureHigh = temperatureHigh;
		this.humidityLow = humidityLow;
		this.humidityHigh = humidityHigh;
	}
	
	/**
	 * The no-argument form sets type "3" so that it agrees with the scene_type that toJson always
	 * writes.
	 */
	public HomeWeather() {
		super();
		setType("3");
	}

	public String getConstantTempHumDevId() {
		return constantTempHumDevId;
	}
	public void setConstantTempHumDevId(String constantTempHumDevId) {
		this.constantTempHumDevId = constantTempHumDevId;
	}
	public String getConstantTempHumDevAddr() {
		return constantTempHumDevAddr;
	}
	public void setConstantTempHumDevAddr(String constantTempHumDevAddr) {
		this.constantTempHumDevAddr = constantTempHumDevAddr;
	}
    public int getTemperatureLow() {
		return temperatureLow;
	}

	public void setTemperatureLow(int temperatureLow) {
		this.temperatureLow = temperatureLow;
	}

	public int getTemperatureHigh() {
		return temperatureHigh;
	}

	public void setTemperatureHigh(int temperatureHigh) {
		this.temperatureHigh = temperatureHigh;
	}
    
	public int getHumidityLow() {
		return humidityLow;
	}

	public void setHumidityLow(int humidityLow) {
		this.humidityLow = humidityLow;
	}

	public int getHumidityHigh() {
		return humidityHigh;
	}

	public void setHumidityHigh(int humidityHigh) {
		this.humidityHigh = humidityHigh;
	}
	
	@Override
    public JSONObject toJson(String userId) {
    	JSONObject object = new JSONObject();
    	try {
    		object.put("mobile", userId);
    		object.put("scene_id", getId());
    		object.put("scene_name", getName());
    		// Written as the literal "3" rather than from getType, so the payload type stays fixed
    		// even if setType was called with another value.
    		object.put("scene_type", "3");
    		object.put("scene_logo", getLogo());
    		object.put("scene_status", this.isStatusOn() ? 1 : 0);
    		object.put("is_default", this.isDefault() ? 1 : 0);
    		object.put("exec_mode", this.getExecMode());
    		object.put("notify_url", this.getNotifyUrl());
    		
    		JSONArray jsonArray = new JSONArray();
    		JSONObject jsonObj = new JSONObject();
    		jsonObj.put("dev_id",this.getConstantTempHumDevId());
    		jsonObj.put("main_flag", "1");
    		jsonArray.put(jsonObj);
    		object.put("depend_dev_list", jsonArray);
        	
        	// The script nests the ranges under scene_content and the device under module. For
        	// example, limits of 25 to 27 degrees and 50 to 70 percent give temp_low 25, temp_high
        	// 27, humi_low 50 and humi_high 70 inside scene_content before the whole object is
        	// encoded.
        	JSONObject jsonObj2 = new JSONObject();
        	JSONObject jsonObj21 = new JSONObject();
        	jsonObj21.put("temp_low", getTemperatureLow());
        	jsonObj21.put("temp_high", getTemperatureHigh());
        	jsonObj21.put("humi_low", getHumidityLow());
        	jsonObj21.put("humi_high", getHumidityHigh());
        	
        	jsonObj2.put("scene_content", jsonObj21);
        	
        	JSONObject jsonObj3 = new JSONObject();
        	jsonObj3.put("dev_addr", getConstantTempHumDevAddr());
        	jsonObj3.put("dev_id", getConstantTempHumDevId());
        	jsonObj2.put("module", jsonObj3);
        	
        	object.put("scene_script", Base64Util.encode(jsonObj2.toString()));
    	} catch (Exception e) {
    		AppLog.error(TAG, e);
    		// Any failure while building discards the partial object, so callers receive null and
    		// must check for it.
    		object = null;
    	}
		return object;
    }

	@Override
	public JSONObject toSerializableJson() {
		JSONObject json = super.toSerializableJson();
		try {
			json.put("constantTempHumDevId", constantTempHumDevId);
			json.put("constantTempHumDevAddr", constantTempHumDevAddr);
			json.put("temperatureLow", temperatureLow);
			json.put("temperatureHigh", temperatureHigh);
			json.put("humidityLow", humidityLow);
			json.put("humidityHigh", humidityHigh);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}
}
