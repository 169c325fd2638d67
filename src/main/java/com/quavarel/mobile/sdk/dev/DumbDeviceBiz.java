/*
 * Static helpers that call the home gateway's HTTP services for "dumb" devices and apply the
 * replies to local device objects. Most methods build a query string from the current user's
 * mobile, session id and home id plus the app and channel constants, then GET it or POST a JSON
 * body through HttpClient and return the HttpResult. The query methods then replace result.data:
 * queryDumbDeviceList turns the device array into DumbDevice objects via DeviceFactory, and
 * loadRcBindUserInfo builds a dev_id-to-mobile map and stores it in DeviceDataCenter.
 * querySwitchStatus asks the hub through DeviceControlBiz and writes each reported state onto
 * devices already cached in DeviceDataCenter, so the device list must be loaded first; ids it
 * cannot find are only logged. Failures surface as result.code values: 601 when building or
 * sending fails, 600 when a reply cannot be parsed, and 130 in modDumbDevice.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.GwErrorCode;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.Base64Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every member is static and the only field is the log tag, so methods can be called
 * from any place that has a logged-in user.
 */
public class DumbDeviceBiz {

	private static final String TAG = "DumbDeviceBiz";
	
	/**
	 * 添加一个新的dumb device（非红外遥控设备）
	 * @param chipID
	 * @param devLocate
	 * @param devName
	 * @return
	 */
	public static HttpResult confirmNewDumbDevice(String chipID,String devLocate,String devName){
		// The current user is used without a null check, so a user must be logged in before any
		// call that reads it.
		UserInfo userinfo = UserManager.getCurrentUser();
		
		String url = AppEnv.NEW_DEV_URL + "?eventID=dev.confirm";
		url += "&MOBILE=" + userinfo.getMobile();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + userinfo.getSessionId();
		url += "&CHIP_ID=" + chipID;
		// Only the name and location are URL-encoded, since they may hold spaces or Chinese text;
		// CHIP_ID and the session values are appended as given.
		url += "&DEV_NAME=" + URLEncoder.encode(devName);
		url += "&DEV_LOCATE=" + URLEncoder.encode(devLocate);
		
		HttpResult result = new HttpResult();
		
		// Any exception from the request leaves the fresh HttpResult in place with code 601
		// instead of reaching the caller.
		try {
			result = HttpClient.get(url);
		} catch (Exception e) {
			result.code = 601;
		}
		
		return result;
	}
	
	/**
	 * 添加被红外控制的设备
	 * 
	 * @param devId
	 * @param devName
	 * @param devLocate
	 * @param ctlType
	 * @param ctlFactory
	 * @param ctlModel
	 * @param ctlRcModel
	 * @return
	 */
	public static HttpResult addInfraredDumbDevice(int devId, String devName,
			String devLocate, String ctlType, String ctlFactory, String ctlModel,
			String ctlRcModel) {
		
		UserInfo userinfo = UserManager.getCurrentUser();

		// Adds an infrared-controlled device: identity goes in the query string, and the device
		// description goes in a JSON body sent by POST.
		String url = AppEnv.DUMP_DEV_URL + "?eventID=home_device.add_ctl_dev";
		
		url += "&MOBILE=" + userinfo.getMobile();
		
		url += "&APP_ID=" + AppEnv.APP_ID;
		
		url += "&SID=" + userinfo.getSessionId();
		
		url += "&CID=" + AppEnv.CHANNEL_ID;

		HttpResult result = new HttpResult();
		JSONObject data = new JSONObject();
		try {
			data.put("home_id", userinfo.getHomeId());
			data.put("mobile", userinfo.getMobile());
			data.put("dev_id", devId);
			data.put("dev_name", devName);
			data.put("dev_locate", devLocate);
			data.put("ctl_type", ctlType);
			data.put("ctl_factory", ctlFactory);
			data.put("ctl_model", ctlModel);
			// The two HDMI numbers are always sent as 1 and 0, whatever the arguments.
			data.put("stb_hdmi_no", 1);
			data.put("box_hdmi_no", 0);
			data.put("ctl_rc_model", ctlRcModel);
			// The POST is inside the try, so both a JSONException from put and a network failure
			// end up as code 601.
			result = HttpClient.post(url, data);
		} catch (Exception e) {
			result.code = 601;
		}
		return result;
	}
	
	/**
	 * 修改被红外控制的设备信息
	 * 
	 * @param id
	 * @param devName
	 * @param devLocate
	 * @param ctlType
	 * @param ctlFactory
	 * @param ctlModel
	 * @param ctlRcModel
	 * @return
	 */
	public static HttpResult modInfraredCtledDumbDevice(int id,
			String devName, String devLocate, String ctlType, String ctlFactory, String ctlModel,
			String ctlRcModel) {

		UserInfo userinfo = UserManager.getCurrentUser();

		// Uses the same home_device.modify event as modDumbDevice; here HOME_ID is sent in the
		// query string rather than in the body.
		String url = AppEnv.DUMP_DEV_URL + "?eventID=home_device.modify";

		url += "&MOBILE=" + userinfo.getMobile();
		
		url += "&HOME_ID=" + userinfo.getHomeId();

		url += "&APP_ID=" + AppEnv.APP_ID;
		
		url += "&SID=" + userinfo.getSessionId();
		
		url += "&CID=" + AppEnv.CHANNEL_ID;
		
		HttpResult result = new HttpResult();
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			data.put("dev_name", devName);
			data.put("dev_locate", devLocate);
			data.put("ctl_type", ctlType);
			data.put("ctl_factory", ctlFactory);
			data.put("ctl_model", ctlModel);
			data.put("ctl_rc_model", ctlRcModel);
			result = HttpClient.post(url, data);
		} catch (Exception e) {
			result.code = 601;
		}
		return result;
	}
	
	/**
	 * Builds the modify body from an existing device object rather than from separate control
	 * fields; only the name and location come from the arguments.
	 */
	public static HttpResult modDumbDevice(DumbDevice dev, String devName,
			String devLocate) {
		UserInfo userinfo = UserManager.getCurrentUser();

		String url = AppEnv.DUMP_DEV_URL + "?eventID=home_device.modify";

		url += "&MOBILE=" + userinfo.getMobile();
		
		url += "&HOME_ID=" + userinfo.getHomeId();

		url += "&APP_ID=" + AppEnv.APP_ID;
		
		url += "&SID=" + userinfo.getSessionId();
		
		url += "&CID=" + AppEnv.CHANNEL_ID;
		
		HttpResult result = new HttpResult();
		JSONObject data = new JSONObject();
		try {
			data.put("id", dev.getId());
			data.put("dev_name", devName);
			data.put("dev_locate", devLocate);
			// ctl_type is derived from the device type, for example INFRARED_CONTROLED_TV gives
			// "电视".
			data.put("ctl_type",getInfaredControledCTL_TYPE( dev.getType()));
			data.put("ctl_factory", dev.getFactory());
			// ctl_model and ctl_rc_model are only sent for InfraredControlledDevice instances; for
			// other devices these keys are left out of the body.
			if(dev instanceof InfraredControlledDevice){
				InfraredControlledDevice icd = (InfraredControlledDevice)dev;
				data.put("ctl_model", icd.getModel());
				data.put("ctl_rc_model", icd.getRcModel());
			}
			result = HttpClient.post(url, data);
		} catch (Exception e) {
			// Failures here report code 130, not the 601 used by the other request builders.
			result.code = 130;
		}

		return result;
	}
	
	/**
	 * Maps a DeviceType to the server's ctl_type text. Only TV and air conditioner have names;
	 * every other type, including null, yields "99".
	 */
	private static String getInfaredControledCTL_TYPE(DeviceType devType){
		if(DeviceType.INFRARED_CONTROLED_TV == devType){
			return "电视";
		}else if(DeviceType.AIR_CONDITIONER == devType){
			return "空调";
		}else{
			return "99";
		}
	}

	/**
	 * 删除一个dumb device（非红外遥控设备）
	 * @param devId
	 * @return
	 */
	public static HttpResult delDumbDevice(String devId) {
		UserInfo userinfo = UserManager.getCurrentUser();

		String url = AppEnv.DUMP_DEV_URL + "?eventID=del.dump_dev";

		url += "&MOBILE=" + userinfo.getMobile();
		url += "&HOME_ID=" + userinfo.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + userinfo.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		url += "&DEV_ID=" + devId;

		// There is no try here, so any runtime exception from HttpClient.get reaches the caller.
		HttpResult result = HttpClient.get(url);
		return result;
	}

	/**
	 * 从网络获取dumb device列表
	 */
	public static HttpResult queryDumbDeviceList() {
		UserInfo userinfo = UserManager.getCurrentUser();
		
		String url = AppEnv.DUMP_DEV_URL + "?eventID=home_device.query";
		
		url += "&MOBILE=" + userinfo.getMobile();
		url += "&HOME_ID=" + userinfo.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + userinfo.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		
		// Fetching and parsing are done by the String overload below; this method only builds the
		// URL.
		HttpResult result = DumbDeviceBiz.queryDumbDeviceList(url);
		return result;
	}
	
	/**
	 * 将设备JSON数组解析为DumbDevice列表，无法识别的设备类型会被跳过
	 * @param jsonArray
	 * @return
	 * @throws JSONException 
	 */
	public static List<DumbDevice> parseDumbDeviceJsonStr(JSONArray jsonArray) throws JSONException{
		List<DumbDevice> devices = new ArrayList<DumbDevice>();
		for(int i = 0, l = jsonArray.length(); i < l; i++){
			JSONObject jo = jsonArray.getJSONObject(i);
			// dev_type and ctl_type together pick the DeviceType. A missing key throws
			// JSONException, which aborts the whole list, not just this entry.
			int dev_type = jo.getInt("dev_type");
			String ctl_type = jo.getString("ctl_type");
			
			DeviceType type = DeviceType.get(dev_type, ctl_type);
			Device newDevice;
			try {
				// An unknown type makes the factory throw IllegalArgumentException; that entry is
				// logged and skipped, and the rest are still parsed.
				newDevice = DeviceFactory.create(type);
			} catch (IllegalArgumentException e) {
				AppLog.error(TAG, "Unhandled device type in DeviceFactory.create(DeviceType type), type = " + ctl_type);
				continue;
			}
			
			// The factory can also return devices that are not DumbDevice; those entries are
			// skipped.
			if (!(newDevice instanceof DumbDevice)) {
				AppLog.error(TAG, "queryDumbDeviceList() NOT DumbDevice, dev json=" + jo.toString());
				continue;
			}
			DumbDevice newDumbDevice = (DumbDevice) newDevice;
			
			newDumbDevice.setId(jo.getString("id"));
			newDumbDevice.setAddr(jo.getString("dev_addr"));
			newDumbDevice.setName(jo.getString("dev_name"));
			// Infrared devices take factory and model from the ctl_* keys, and ctl_rc_model is
			// optional (optString gives "" when it is absent). Other devices read dev_model and
			// dev_factory instead.
			if(newDevice instanceof InfraredControlledDevice){
				InfraredControlledDevice icDevice = (InfraredControlledDevice) newDumbDevice;
				icDevice.setFactory(jo.getString("ctl_factory"));
				icDevice.setModel(jo.getString("ctl_model"));
				icDevice.setRcModel(jo.optString("ctl_rc_model"));
			}else{
				newDumbDevice.setModel(jo.getString("dev_model"));
				newDumbDevice.setFactory(jo.getString("dev_factory"));
			}
			// These fields are only set when present, so the device keeps its defaults otherwise.
			if(jo.has("center_control_id")){
				newDumbDevice.setCenter_control_id(jo.getString("center_control_id"));
			}
			if(jo.has("dev_desc")){
				newDumbDevice.setDev_desc(jo.getString("dev_desc"));
			}
			if(jo.has("sample_type")){
				newDumbDevice.setSample_type(jo.getString("sample_type"));
			}
			if(jo.has("sample_interval")){
				newDumbDevice.setSample_interval(jo.getString("sample_interval"));
			}
			if(jo.has("dev_pic_url")){
				newDumbDevice.setDev_pic_url(jo.getString("dev_pic_url"));
			}
			newDumbDevice.setLocation(Device.Location.get(jo.getString("dev_locate")));
			// The switch state always starts OFF; the real state is filled in later by
			// querySwitchStatus.
			newDumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			// optInt gives 0 when product_code is absent.
			newDumbDevice.setProductCode(jo.optInt("product_code"));
			
			newDumbDevice.setChipId(jo.getString("chip_id"));
			
			// Only the value 1 means true; 0, any other number or a missing key gives false.
			newDumbDevice.setSupportTransit(jo.optInt("b_transit") == 1);
			
			//是否为低功耗设备
			newDumbDevice.setLowerPower(jo.optInt("lower_power") == 1);
			
			// vol, vol_percent, signal_strength and status are required; if any is missing a
			// JSONException is thrown, and status 1 means available.
			newDumbDevice.setChipVoltage(jo.getDouble("vol"));
			newDumbDevice.setBatteryPercentage(jo.getInt("vol_percent"));
			newDumbDevice.setSignalStrength(jo.getInt("signal_strength"));
			newDumbDevice.setAvailable(jo.getInt("status")==1);
			newDumbDevice.setCtl_type(ctl_type);
			devices.add(newDumbDevice);
		}
		return devices;
	}
	
	/**
	 * Issues the GET and replaces result.data, which holds the raw JSONObject, with a
	 * List<DumbDevice>. Callers must cast it to that type.
	 */
	public static HttpResult queryDumbDeviceList(String url) {
		HttpResult result = HttpClient.get(url);
		// A failed request is returned unchanged, so data is not turned into a list.
		if (!result.isSuccess()) {
			return result;
		}

		try {
			JSONObject data = (JSONObject)result.data;
			
			List<DumbDevice> devices = new ArrayList<DumbDevice>();
			int count = (Integer) data.getInt("count");

			// With count 0, an empty list is returned without reading the "devices" key, so that
			// key may be absent.
			if (count == 0) {
				result.data = devices;
				return result;
			}
			
			JSONArray devicesJsonArray = (JSONArray) data.getJSONArray("devices");
			
			devices = parseDumbDeviceJsonStr(devicesJsonArray);
			
			result.data = devices;

		} catch (Exception e) {
			AppLog.error(TAG, e);
			// Any parse or cast error gives code 600; since data is only assigned at the end, it
			// still holds the raw reply.
			result.code = 600;
		}
		return result;
	}
	
	/**
	 * 获取远程可控设备所绑定的用户信息
	 * 
	 * @return
	 */
	public static HttpResult loadRcBindUserInfo(){
		
		UserInfo userInfo = UserManager.getCurrentUser();
		
		String url = AppEnv.USER_CONTROL + "?eventID=qry.user_smart_rc";
		
		url += "&MOBILE=" + userInfo.getMobile();
		
		url += "&HOME_ID=" + userInfo.getHomeId();
		
		url += "&APP_ID=" + AppEnv.APP_ID;
		
		url += "&SID=" + userInfo.getSessionId();
		
		url += "&CID=" + AppEnv.CHANNEL_ID;
		
		// This request also carries the user's product_code, which the device endpoints above do
		// not send.
		url += "&product_code=" + userInfo.getProductCode();
		
		HttpResult result = HttpClient.get(url);
		
		if(!result.isSuccess()){
			return result;
		}
		
		JSONObject data = (JSONObject) result.data;
		
		try {
			JSONArray list = data.getJSONArray("list");
			Map<String, String> rcBindUserInfo = new HashMap<String, String>();
			String devId, devMobile;
			JSONObject tmpJo;
			// If the same dev_id appears twice, the later entry overwrites the earlier one in the
			// map.
			for(int i = 0, l = list.length(); i < l; i++){
				tmpJo = list.getJSONObject(i);
				devId = tmpJo.getString("dev_id");
				devMobile = tmpJo.getString("mobile");
				
				rcBindUserInfo.put(devId, devMobile);
			}
			
			// The map is stored in DeviceDataCenter before it is returned; if parsing fails, the
			// stored map is not replaced.
			DeviceDataCenter.setRcBindUserInfo(rcBindUserInfo);
			
			result.data = rcBindUserInfo;
			
		} catch (JSONException e) {
			// A JSON error sets code 600, and data still holds the raw reply.
			result.code = 600;
		}
		
		return result;
	}
	
	public static HttpResult querySwitchStatus(){
		
		/*@param cmd_type <qry:取状态, ctl:控制设备>
		@param cmd<status:状态参数, error:错误状态,switch:开关状态>*/
		
		//获取集中器id
		String centerId = DeviceDataCenter.getHubDeviceId();
		// Queries the hub for switch states; the argument values are passed through to
		// DeviceControlBiz.commit as given.
		HttpResult result = DeviceControlBiz.commit(centerId, "qry", "switch", "", "", "", 0);
		
		AppLog.debug(TAG, "querySwitchStatus() , 查询结果  = " + result.data);
		
		if(!result.isSuccess()){
			return result;
		}
		
		try {
			JSONObject jo = (JSONObject) result.data;
			// Zero entries leave all cached devices untouched.
			if(jo.getInt("count") > 0){
				JSONArray jsonArray = jo.getJSONArray("dev_list");
				int len = jsonArray.length();
				DumbDevice tmpDevice;
				WiseDevice wiseDevice;
				String devId;
				for(int i = 0; i < len; i++){
					jo = jsonArray.getJSONObject(i);
					devId = jo.getString("dev_id");
					// Dumb devices are looked up first; only if none matches is the id tried as a
					// wise device.
					tmpDevice = DeviceDataCenter.getDumbDeviceById(devId);
					if(tmpDevice != null){
						modifyDumbDevSwitchStatusByJSON(tmpDevice, jo);
					}else{
						wiseDevice = DeviceDataCenter.getWiseDeviceById(devId);
						if (wiseDevice != null) {
							modifyWiseDevSwitchStatusByJSON(wiseDevice, jo);
						}else
							AppLog.error(TAG, "querySwitchStatus() 未找到devId=" + devId + "的设备");
					}
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, e);
			result.code = 600;
		}
		return result;
	}
	
	/**
	 * 修改Wise类设备的开关状态
	 * @param wiseDevice
	 * @param jo
	 * @throws JSONException
	 */
	private static void modifyWiseDevSwitchStatusByJSON(WiseDevice wiseDevice, JSONObject jo) throws JSONException{
		// Only WiseTV is handled; other wise devices are left unchanged.
		if(wiseDevice instanceof WiseTV){
			modifyWiseTVSwitchStatusByJSON((WiseTV) wiseDevice, jo);
		}
	}
	
	private static void modifyWiseTVSwitchStatusByJSON(WiseTV wiseTV, JSONObject jo) throws JSONException{
		// status 1 means power on; any other value means off.
		wiseTV.setPowerOn(jo.getInt("status") == 1);
		
		AppLog.debug(TAG, "查询 智能电视的开关状态=" + wiseTV.isPowerOn());
	}
	
	private static void modifyDumbDevSwitchStatusByJSON(DumbDevice dumbDevice, JSONObject jo) throws JSONException{
		//返回0表示成功
		int ret = jo.getInt("ret");

		// A ret code that marks the device unavailable sets it offline. Any nonzero ret is then
		// only logged and the switch state is left as is, while ret 0 marks the device available.
		if(GwErrorCode.isDeviceUnavailable(ret)){
			dumbDevice.setAvailable(false);
		}
		
		if (ret != 0) {
			AppLog.error(TAG, "查询设备" + dumbDevice.getName() + "状态失败， dev_id=" + dumbDevice.getId());
		}else{
			dumbDevice.setAvailable(true);
			// The first matching instanceof wins, so a subtype placed after a branch for its
			// parent would go to the parent's handler.
			if(dumbDevice instanceof LEDLight){
				modifyLEDLightSwitchStatusByJSON((LEDLight)dumbDevice, jo);
			}else if(dumbDevice instanceof WiseCurtain){
				modifyCurtainSwitchStatusByJSON((WiseCurtain)dumbDevice, jo);
			}else if(dumbDevice instanceof ElectricitySocket || dumbDevice instanceof SocketPanel){
				modifyMeteringSocketSwitchStatusByJSON(dumbDevice, jo);
			}else if (dumbDevice instanceof TouchSwitch) {
				modifyTouchSwitchSwitchStatusByJSON((TouchSwitch)dumbDevice, jo);
			} else if (dumbDevice instanceof WisePanel) {
				modifyWisePanelSwitchStatusByJSON((WisePanel)dumbDevice, jo);
			}else{
				modifyCommonDevSwitchStatusByJSON(dumbDevice, jo);
			}
		}
	}
	
	private static void modifyLEDLightSwitchStatusByJSON(LEDLight dumbDevice, JSONObject jo) throws JSONException{
		// 0 gives OFF, 1 gives ON, and any other value also gives OFF.
		switch(jo.getInt("status")){
		case 0:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		case 1:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
			break;
		default:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		}
		
		//不同装置返回的json数据可能不尽相同，调用opt方法，若不存在则返回默认值0
		if(dumbDevice instanceof WhiteLED){
			((WhiteLED)dumbDevice).setBrightness(jo.optInt("w"));
		}else if(dumbDevice instanceof ColorLED){
			// A colour LED takes r, g and b plus brightness from w.
			ColorLED colorLED = (ColorLED) dumbDevice;
			colorLED.setRed(jo.optInt("r"));
			colorLED.setGreen(jo.optInt("g"));
			colorLED.setBlue(jo.optInt("b"));
			colorLED.setBrightness(jo.optInt("w"));
		}else if(dumbDevice instanceof CeilingLED){
			((CeilingLED)dumbDevice).setBrightness(jo.optInt("w"));
		}else if (dumbDevice instanceof DimmingLED) {
			((DimmingLED)dumbDevice).setBrightness(jo.optInt("w"));
		}else if (dumbDevice instanceof TempAdjustingLED) {
			// A temperature-adjusting LED also reads colour temperature from "ww"; like the other
			// keys here, it defaults to 0.
			TempAdjustingLED temp = (TempAdjustingLED)dumbDevice;
			temp.setBrightness(jo.optInt("w"));
			temp.setColorTemperature(jo.optInt("ww"));
		}
	}
	
	private static void modifyCurtainSwitchStatusByJSON(WiseCurtain dumbDevice, JSONObject jo) throws JSONException{
		if(jo.has("adjust")){
			dumbDevice.setOpenPercentage(jo.getInt("adjust"));
			// Ten percent open or less counts as OFF: adjust 10 gives OFF, 11 gives ON.
			if(dumbDevice.getOpenPercentage() <= 10)
				dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			else
				dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
		}else{
			/*代表关闭了窗帘*/
			dumbDevice.setOpenPercentage(0);
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
		}
	}
	
	
	private static void modifyMeteringSocketSwitchStatusByJSON(DumbDevice dumbDevice, JSONObject jo) throws JSONException{
		// Same mapping as for other devices: only 1 is ON.
		switch(jo.getInt("status")){
		case 0:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		case 1:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
			break;
		default:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		}
		
		// optDouble returns NaN for a missing key, so a reading the reply does not include is
		// stored as NaN.
		double outputVoltage = jo.optDouble("vol");
		double current = jo.optDouble("current");
		double power = jo.optDouble("power");
		double quantity = jo.optDouble("quantity");
		// Only these two classes are routed here by the dispatcher; both take the same four
		// readings.
		if (dumbDevice instanceof ElectricitySocket) {
			ElectricitySocket icd = (ElectricitySocket) dumbDevice;
			icd.setOutputVoltage(outputVoltage);
			icd.setCurrent(current);
			icd.setPower(power);
			icd.setQuantity(quantity);
		}else if(dumbDevice instanceof SocketPanel){
			SocketPanel icd = (SocketPanel) dumbDevice;
			icd.setOutputVoltage(outputVoltage);
			icd.setCurrent(current);
			icd.setPower(power);
			icd.setQuantity(quantity);
		}
	}
	
	/**
	 * 设置带有触摸开关的设备的开关状态
	 * @param touchSwithc
	 * @param jo
	 */
	private static void modifyTouchSwitchSwitchStatusByJSON(TouchSwitch touchSwithc, JSONObject jo){
		// The three gangs are read with optInt, so a missing gang counts as 0. Any nonzero gang
		// means ON: status_2=1 with the others absent gives ON.
		if(jo.has("status_1") || jo.has("status_2") || jo.has("status_3")){
			int status1 = jo.optInt("status_1");
			int status2 = jo.optInt("status_2");
			int status3 = jo.optInt("status_3");
			if(status1 == 0 && status2 == 0 && status3 == 0){
				touchSwithc.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			}else{
				touchSwithc.setSwitchStatus(DumbDevice.SwitchStatus.ON);
			}
		}else {
			touchSwithc.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
		}
	}
	
	/**
	 * 设置智能面板的开关状态
	 * @param wisePanel
	 * @param jo
	 */
	private static void modifyWisePanelSwitchStatusByJSON(WisePanel wisePanel, JSONObject jo){
		// Same rule as the touch switch but over two gangs.
		if(jo.has("status_1") || jo.has("status_2")){
			int status1 = jo.optInt("status_1");
			int status2 = jo.optInt("status_2");
			if(status1 == 0 && status2 == 0){
				wisePanel.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			}else{
				wisePanel.setSwitchStatus(DumbDevice.SwitchStatus.ON);
			}
		}else {
			wisePanel.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
		}
		//若存在总状态字段，则以其为准
		if(jo.has("status")){
			// When present, the overall status overrides the result worked out from the gangs
			// above.
			wisePanel.setSwitchStatus(DumbDevice.SwitchStatus.get(jo.optInt("status")));
		}
		
		AppLog.debug(TAG, "modifyWisePanelSwitchStatusByJSON json=" + jo + ", switch_status=" + wisePanel.getSwitchStatus().toString());
	}
	
	private static void modifyCommonDevSwitchStatusByJSON(DumbDevice dumbDevice, JSONObject jo) throws JSONException{
		// Fallback for dumb devices with no specific handler: 1 is ON, anything else is OFF.
		switch(jo.getInt("status")){
		case 0:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		case 1:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
			break;
		default:
			dumbDevice.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		}
	}
	
	/**
	 * Sends a "beep" config command through the hub: the command is JSON, Base64-encoded from its
	 * string form, and POSTed as json_data.
	 */
	public static HttpResult beep(Device device){
		HttpResult result = new HttpResult();
		UserInfo userInfo = UserManager.getCurrentUser();
		String url = AppEnv.MOBILE_CMD_URL + "?eventID=ctl.cmd";

		// DEVICE_ID is the hub; the target device is named inside the command by addr and dev_id.
		url += "&DEVICE_ID=" + DeviceDataCenter.getHubDeviceId();
		url += "&MOBILE=" + userInfo.getMobile();
		url += "&HOME_ID=" + userInfo.getHomeId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + userInfo.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		
		JSONObject data = new JSONObject();
		try {
			JSONObject cmdJson = new JSONObject();
			cmdJson.put("cmd_type", "conf");
			cmdJson.put("cmd", "beep");
			cmdJson.put("addr", device.getAddr());
			cmdJson.put("dev_id", device.getId());
			cmdJson.put("product_code", device.getProductCode());
			// 手机号码
			cmdJson.put("mobile", userInfo.getMobile());
			cmdJson.put("cid", AppEnv.CHANNEL_ID);
			String b64CmdJson = Base64Util.encode(cmdJson.toString());
			data.put("json_data", b64CmdJson);
		} catch (Exception e) {
			AppLog.error(TAG, e);
			// If the command cannot be built, the method returns code 601 before any request is
			// sent.
			result.code = 601;
			return result;
		}

		result = HttpClient.post(url, data);

		// The request and its result are logged after the POST, on success or failure.
		AppLog.logRequest(TAG, "beep", url,
				data, result);

		return result;
	}
	
}
