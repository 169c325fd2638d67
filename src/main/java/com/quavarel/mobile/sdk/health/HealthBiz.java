/*
 * Builds query-string requests to the health service endpoints, sends them through HttpClient and
 * turns the JSON replies into typed lists of weight, blood pressure, temperature and blood sugar
 * records. Each method reads the current user from UserManager to fill in the mobile and session
 * parameters, and some methods also fill in the home parameter. Each method logs the request URL
 * after maskSessionId has hidden the session value. The four query methods replace result.data
 * with a List only when the request succeeded and parsing got far enough; if parsing fails they
 * log the exception and set code 600. The confirm methods return the server result unchanged; the
 * weight and blood pressure ones post a JSON body, and the temperature and blood sugar ones send a
 * GET with MSG_ID.
 */
package com.quavarel.mobile.sdk.health;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthBiz {
	/**
	 * 隐藏日志中的会话ID
	 */
	private static String maskSessionId(String url){
		// Replaces the value of a SID parameter that follows '?' or '&', up to the next '&', and
		// keeps the separator through $1. For example "...&SID=abc&CID=7" becomes
		// "...&SID=***&CID=7". Names that only end in "SID", such as a hypothetical "&XSID=", are
		// left alone.
		return url.replaceAll("([?&])SID=[^&]*", "$1SID=***");
	}
	
	/**
	 * 获取体重列表
	 */
	public static HttpResult queryWeightData2(String userId){
        // The user is dereferenced without a null check, so a current user must be set before any
        // method here is called.
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		sbRequestHealthData.append(AppEnv.HEALTH_QUERY_URL).append("?eventID=qry.weight")
			.append("&HOME_ID=").append(userInfo.getHomeId())
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&USER_ID=").append(userId)
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&SID=").append(userInfo.getSessionId())
			.append("&CID=").append(AppEnv.CHANNEL_ID);
		
		// The URL built here is the one sent; the masked copy below is only for the log.
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		// The log line includes the raw response data and is written before parsing, so it shows
		// the JSON even when the list conversion later fails.
		AppLog.debug("HealthBiz", "queryWeightData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message + 
			  ", content=" + httpResult.data);
		
		if(httpResult.isSuccess()){
			// The cast assumes a successful result carries a JSONObject root.
			JSONObject jsonRoot = (JSONObject)httpResult.data;
			
			try {
				// getInt throws if "count" is missing or not numeric, and the catch below turns
				// that into code 600.
				int count = jsonRoot.getInt("count");
				List<WeightData> weightList = new ArrayList<WeightData>();
				
				// With a count of 0 the array is never read, so the result is an empty list even
				// if "weight_list" is absent.
				if(count > 0){
					JSONArray jsonWeightList = jsonRoot.getJSONArray("weight_list");
					
					// The loop is bounded by the array length, not by count. With count 3 and two
					// array entries, two records are produced.
					for(int i=0; i<jsonWeightList.length(); ++i){
						JSONObject jsonWeightData = jsonWeightList.getJSONObject(i);
						
						WeightData weightData = new WeightData();
						weightData.setId(jsonWeightData.optString("rec_id"));
						// Each missing numeric field becomes 0.0 and then a float, so a missing
						// value looks the same as a real zero.
						weightData.setWeight((float)jsonWeightData.optDouble("weight", 0.0));
						weightData.setWater((float)jsonWeightData.optDouble("water", 0.0));
						// The JSON key is read as "musule", exactly as written; it has to match
						// the key the service sends.
						weightData.setMuscle((float)jsonWeightData.optDouble("musule", 0.0));
						weightData.setBone((float)jsonWeightData.optDouble("bone", 0.0));
						weightData.setFat((float)jsonWeightData.optDouble("fat", 0.0));
						weightData.setAmr((float)jsonWeightData.optDouble("amr", 0.0));
						weightData.setBmr((float)jsonWeightData.optDouble("bmr", 0.0));
						weightData.setObesity((float)jsonWeightData.optDouble("obesity", 0.0));
						
						String measureTimeStr = jsonWeightData.optString("measure_time");
						// measure_time must match "yyyy-MM-dd HH:mm:ss". A missing key gives
						// optString's empty string, which is passed to the parser unchanged.
						weightData.setMeasureTime(DateUtils.parseWithPattern(measureTimeStr, "yyyy-MM-dd HH:mm:ss"));
						
						weightList.add(weightData);
					}
				}
				
				// data is replaced only after every entry has parsed. If an exception is thrown,
				// data keeps the original JSONObject.
				httpResult.data = weightList;
			} catch (Exception e2) {
				AppLog.error("HealthBiz", e2);
				// Only the code is changed. The message from the HTTP layer is left as it was.
				httpResult.code = 600;
			}
		}
		
		return httpResult;
	}
	
	/**
	 * 获取血压列表
	 */
	public static HttpResult queryBpData2(String userId){
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		sbRequestHealthData.append(AppEnv.HEALTH_QUERY_URL).append("?eventID=qry.bp")
			.append("&HOME_ID=").append(userInfo.getHomeId())
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&USER_ID=").append(userId)
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&SID=").append(userInfo.getSessionId())
			.append("&CID=").append(AppEnv.CHANNEL_ID);
		
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		AppLog.debug("HealthBiz", "queryBpData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message + 
			  ", content=" + httpResult.data);
		
		if(httpResult.isSuccess()){
			JSONObject jsonRoot = (JSONObject)httpResult.data;
			
			try {
				int count = jsonRoot.getInt("count");
				List<BpData> bpList = new ArrayList<BpData>();
				
				if(count > 0){
					JSONArray jsonBpList = jsonRoot.getJSONArray("bp_list");
					
					for(int i=0; i<jsonBpList.length(); ++i){
						JSONObject jsonBpData = jsonBpList.getJSONObject(i);
						
						BpData bpData = new BpData();
						bpData.setId(jsonBpData.optString("rec_id"));
						// Missing blood pressure and pulse fields default to 0.
						bpData.setDiastolicPressure(jsonBpData.optInt("dbp", 0));
						bpData.setSystolicPressure(jsonBpData.optInt("sbp", 0));
						bpData.setHeartRate(jsonBpData.optInt("bpm", 0));
						
						String measureTimeStr = jsonBpData.optString("measure_time");
						bpData.setMeasureTime(DateUtils.parseWithPattern(measureTimeStr, "yyyy-MM-dd HH:mm:ss"));
						
						bpList.add(bpData);
					}
				}
				
				httpResult.data = bpList;
			} catch (Exception e2) {
				AppLog.error("HealthBiz", e2);
				httpResult.code = 600;
			}
		}
		
		return httpResult;
	}
	
	/**
	 * 获取体温计列表
	 */
	public static HttpResult queryTemperatureData2(String userId){
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		// The temperature endpoint gets no HOME_ID or CID, unlike the weight and blood pressure
		// queries.
		sbRequestHealthData.append(AppEnv.SVC_TEMPERATURE_URL).append("?eventID=qry.temp")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&SID=").append(userInfo.getSessionId())
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&USER_ID=").append(userId);
		
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		AppLog.debug("HealthBiz", "queryTemperatureData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message + 
			  ", content=" + httpResult.data);
		
		if(httpResult.isSuccess()){
			JSONObject jsonRoot = (JSONObject)httpResult.data;
			
			try {
				int count = jsonRoot.getInt("count");
				List<TemperatureData> temperatureList = new ArrayList<TemperatureData>();
				
				if(count > 0){
					JSONArray jsonTempList = jsonRoot.getJSONArray("temp_list");
					
					for(int i=0; i<jsonTempList.length(); ++i){
						JSONObject jsonTempData = jsonTempList.getJSONObject(i);
						
						TemperatureData tempData = new TemperatureData();
						// Temperature records use the key "id", while weight and blood pressure
						// records use "rec_id".
						tempData.setId(jsonTempData.optString("id"));
						// optDouble with no default gives NaN when "temp" is missing, and NaN
						// stays NaN after the float cast.
						tempData.setTemperature((float)jsonTempData.optDouble("temp"));
						tempData.setResult(jsonTempData.optString("result"));
						
						String measureTimeStr = jsonTempData.optString("measure_time");
						tempData.setMeasureTime(DateUtils.parseWithPattern(measureTimeStr, "yyyy-MM-dd HH:mm:ss"));
						
						temperatureList.add(tempData);
					}
				}
				
				httpResult.data = temperatureList;
			} catch (Exception e2) {
				AppLog.error("HealthBiz", e2);
				httpResult.code = 600;
			}
		}
		
		return httpResult;
	}
	
	/**
	 * 获取血糖列表
	 */
	public static HttpResult queryBloodSugarData2(String userId){
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		// Same parameter set as the temperature query, sent to the blood sugar endpoint.
		sbRequestHealthData.append(AppEnv.HEALTH_BLOOD_SUGAR_URL).append("?eventID=qry.blood")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&SID=").append(userInfo.getSessionId())
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&USER_ID=").append(userId);
		
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		AppLog.debug("HealthBiz", "queryBloodSugarData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message + 
			  ", content=" + httpResult.data);
		
		if(httpResult.isSuccess()){
			JSONObject jsonRoot = (JSONObject)httpResult.data;
			
			try {
				List<BloodSugarData> bloodSugarList = new ArrayList<BloodSugarData>();
				// Unlike the other queries, data is switched to the list before "count" is read.
				// After a parse failure, data therefore holds the records added so far (possibly
				// none) rather than the JSON root.
				httpResult.data = bloodSugarList;
				int count = jsonRoot.getInt("count");
				
				if(count > 0){
					JSONArray jsonBloodSugarList = jsonRoot.getJSONArray("blood_list");
					
					for(int i=0; i<jsonBloodSugarList.length(); ++i){
						JSONObject jsonBloodSugarData = jsonBloodSugarList.getJSONObject(i);
						
						BloodSugarData bloodSugarData = new BloodSugarData();
						bloodSugarData.setId(jsonBloodSugarData.optString("id"));
						// A missing "blood" key gives NaN, as with temperature.
						bloodSugarData.setBloodSugar((float)jsonBloodSugarData.optDouble("blood"));
						bloodSugarData.setResult(jsonBloodSugarData.optString("result"));
						
						String measureTimeStr = jsonBloodSugarData.optString("measure_time");
						bloodSugarData.setMeasureTime(DateUtils.parseWithPattern(measureTimeStr, "yyyy-MM-dd HH:mm:ss"));
						
						bloodSugarList.add(bloodSugarData);
					}
				}
				
				httpResult.data = bloodSugarList;
			} catch (Exception e2) {
				AppLog.error("HealthBiz", e2);
				httpResult.code = 600;
			}
		}
		
		return httpResult;
	}
	
	/**
	 * Sends one blood pressure reading as a JSON POST body, while the user and session identifiers
	 * travel in the query string. All reading values are strings and are put into the body without
	 * conversion.
	 */
	public static HttpResult confirmBpData2(String userId, 
			String mobile, 
			String transId,
			String devAddr, 
			String bpm, 
			String sbp, 
			String dbp, 
			String measureTime){
		// This fresh result is only returned if building the body fails; otherwise it is replaced
		// by the POST result.
		HttpResult httpResult = new HttpResult();
        UserInfo userInfo = UserManager.getCurrentUser();
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(AppEnv.HEALTH_INFO_URL).append("?eventID=bp.confirm")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&HOME_ID=").append(userInfo.getHomeId())
			.append("&TRANS_ID=").append(transId)
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&SID=").append(userInfo.getSessionId())
			.append("&CID=").append(AppEnv.CHANNEL_ID);
		
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("mobile", mobile);
			json.put("dev_addr", devAddr);
			json.put("bpm", bpm);
			json.put("sbp", sbp);
			json.put("dbp", dbp);
			json.put("measure_time", measureTime);
		} catch (JSONException e) {
			// When building the body fails, the method returns code 601 without sending a request.
			httpResult.code = 601;
			return httpResult;
		}

		// The reply is not parsed here, so data is whatever HttpClient.post produced.
		httpResult = HttpClient.post(sbUrl.toString(), json);
		// The posted JSON, including the mobile value, is logged in full; only SID is masked.
		AppLog.debug("HealthBiz", "confirmBpData() url=" + maskSessionId(sbUrl.toString()) + 
					", json=" + json.toString() +
					", code=" + httpResult.code + ", msg=" + httpResult.message);
		
		return httpResult;
	}
	
	/**
	 * Same flow as confirmWeightData2's blood pressure counterpart, with body-composition fields
	 * instead. The "musule" key mirrors the one read in queryWeightData2.
	 */
	public static HttpResult confirmWeightData2(String userId, 
			String mobile, 
			String transId,
			String devAddr, 
			String weight, 
			String measureTime, 
			String water, 
			String fat, 
			String bone, 
			String musule, 
			String obesity, 
			String bmr, 
			String amr){
		HttpResult httpResult = new HttpResult();
        UserInfo userInfo = UserManager.getCurrentUser();
		
		StringBuilder sbUrl = new StringBuilder();
		// TRANS_ID is appended last here but third in the blood pressure URL; the parameter order
		// differs between the two.
		sbUrl.append(AppEnv.HEALTH_INFO_URL).append("?eventID=weight.confirm")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&HOME_ID=").append(userInfo.getHomeId())
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&SID=").append(userInfo.getSessionId())
			.append("&CID=").append(AppEnv.CHANNEL_ID)
			.append("&TRANS_ID=").append(transId);
		
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("mobile", mobile);
			json.put("dev_addr", devAddr);
			json.put("weight", weight);
			json.put("measure_time", measureTime);
			json.put("water", water);
			json.put("fat", fat);
			json.put("bone", bone);
			json.put("musule", musule);
			json.put("obesity", obesity);
			json.put("bmr", bmr);
			json.put("amr", amr);
		} catch (JSONException e) {
			httpResult.code = 601;
			return httpResult;
		}

		httpResult = HttpClient.post(sbUrl.toString(), json);
		AppLog.debug("HealthBiz", "confirmWeightData() url=" + maskSessionId(sbUrl.toString()) + 
					", json=" + json.toString() +
					", code=" + httpResult.code + ", msg=" + httpResult.message);
		
		return httpResult;
	}
	
	/**
	 * 确认体温计数据
	 */
	public static HttpResult confirmTemperatureData2(String userId, String msgId){
        // Confirms a temperature message by its MSG_ID with a GET request and returns the raw
        // result without parsing it.
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		sbRequestHealthData.append(AppEnv.SVC_TEMPERATURE_URL).append("?eventID=temp.confirm")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&SID=").append(userInfo.getSessionId())
			.append("&MSG_ID=").append(msgId)
			.append("&USER_ID=").append(userId);
		
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		AppLog.debug("HealthBiz", "confirmTemperatureData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message);
		
		return httpResult;
	}
	
	/**
	 * 确认血糖仪数据
	 */
	public static HttpResult confirmBloodSugarData2(String userId, String msgId){
        // Same as the temperature confirm, sent to the blood sugar endpoint with eventID
        // blood.confirm.
        UserInfo userInfo = UserManager.getCurrentUser();
		StringBuilder sbRequestHealthData = new StringBuilder();
		
		sbRequestHealthData.append(AppEnv.HEALTH_BLOOD_SUGAR_URL).append("?eventID=blood.confirm")
			.append("&MOBILE=").append(userInfo.getMobile())
			.append("&SID=").append(userInfo.getSessionId())
			.append("&APP_ID=").append(AppEnv.APP_ID)
			.append("&USER_ID=").append(userId)
			.append("&MSG_ID=").append(msgId);
		
		HttpResult httpResult = HttpClient.get(sbRequestHealthData.toString());
		
		AppLog.debug("HealthBiz", "confirmBloodSugarData() url=" + maskSessionId(sbRequestHealthData.toString()) + 
			  ", code=" + httpResult.code + ", msg=" + httpResult.message);
		
		return httpResult;
	}
}
