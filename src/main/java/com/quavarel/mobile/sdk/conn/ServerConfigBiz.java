/*
 * Asks the app server where the backend services live and stores the answers in ServerConfig.
 * queryServerConfig sends a GET request that carries the app id, channel, environment and version.
 * From the JSON reply it reads the required entries conn_svc, app_svc, res_svc and video_svc, and
 * the optional upd_svc, oms_svc and api_svc when present. The connection service keeps its host
 * and port apart. Each other entry becomes an http base URL ending in "/", with the port left out
 * when it is "80". A failed request is returned as it came, and a parse failure changes its code
 * to 600.
 */
package com.quavarel.mobile.sdk.conn;

import android.util.Log;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DevIdUtil;

import org.json.JSONObject;

public class ServerConfigBiz {

	public static HttpResult queryServerConfig() {
		// Query values are appended as they stand, in the order the server receives them.
		String url = String.format("http://%s/server_query.php", AppEnv.getAppServer());
		url += "?eventID=qry.svc_addr";
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&CID=" + AppEnv.CHANNEL_ID;
		url += "&ENV_TYPE=" + AppEnv.APP_ENV;
		url += "&VER_CODE=" + AppEnv.VERSION_CODE;
		url += "&VER_NAME=" + AppEnv.VERSION_NAME;
		
		HttpResult result = HttpClient.get(url);
		Log.d("ServerConfigBiz", "queryServerConfig()  url=" + url + ", code=" + result.code + ", msg=" + result.message);
		// On failure ServerConfig is left untouched and the caller gets the HTTP result as is.
		if (!result.isSuccess()) {
			return result;
		}

		try {
			// On success, data is expected to hold the parsed JSON object; any other type throws
			// and ends in the catch below.
			JSONObject jsonObj = (JSONObject) result.data;
			//连接服务
				JSONObject connSvc = jsonObj.getJSONObject("conn_svc");
				// getString throws if host or port is missing, so each of the four required
				// sections must be complete.
				String connSvrAddr = connSvc.getString("host");
				ServerConfig.setServerHost(connSvrAddr);

				String connSvrPort = connSvc.getString("port");
				ServerConfig.setServerPort(DevIdUtil.parseInt(connSvrPort, 80));
				
			//应用服务
				 JSONObject appSvc = jsonObj.getJSONObject("app_svc");
					String appSvrHost = appSvc.getString("host");
					String appSvrPort = appSvc.getString("port");
					if(appSvrPort.equals("80")){
						ServerConfig.setServerDomain("http://" + appSvrHost + "/");
					}else {
						ServerConfig.setServerDomain("http://" + appSvrHost + ":" + appSvrPort + "/");
					}
			//资源服务
				 JSONObject resSvc = jsonObj.getJSONObject("res_svc");
					String resSvcHost = resSvc.getString("host");
					String resSvcPort = resSvc.getString("port");
					if(resSvcPort.equals("80")){
						ServerConfig.setSettingD("http://" + resSvcHost + "/");
					}else {
						ServerConfig.setSettingD("http://" + resSvcHost + ":" + resSvcPort + "/");
					}
			//视频服务
				 JSONObject videoSvc = jsonObj.getJSONObject("video_svc");
					String videoSvcHost = videoSvc.getString("host");
					String videoSvcPort = videoSvc.getString("port");
					if(videoSvcPort.equals("80")){
						ServerConfig.setSettingE("http://" + videoSvcHost + "/");
					}else {
						ServerConfig.setSettingE("http://" + videoSvcHost + ":" + videoSvcPort + "/");
					}
				 
				 // Optional sections: when a key is absent, the matching setting keeps whatever
				 // value it held before.
				 if(jsonObj.has("upd_svc")) {
					 JSONObject updSvc = jsonObj.getJSONObject("upd_svc");
						String updSvcHost = updSvc.getString("host");
						String updSvcPort = updSvc.getString("port");
						if(updSvcPort.equals("80")){
							ServerConfig.setSettingF("http://" + updSvcHost + "/");
						}else {
							ServerConfig.setSettingF("http://" + updSvcHost + ":" + updSvcPort + "/");
						}
				 }
				 
				 if(jsonObj.has("oms_svc")) {
					 JSONObject omsSvc = jsonObj.getJSONObject("oms_svc");
						String omsSvcHost = omsSvc.getString("host");
						String omsSvcPort = omsSvc.getString("port");
						if(omsSvcPort.equals("80")){
							ServerConfig.setSettingG("http://" + omsSvcHost + "/");
						}else {
							ServerConfig.setSettingG("http://" + omsSvcHost + ":" + omsSvcPort + "/");
						}
				 }
				 
				 if(jsonObj.has("api_svc")) {
					//开放接口
					 JSONObject apiSvc = jsonObj.getJSONObject("api_svc");
						String apiSvcHost = apiSvc.getString("host");
						String apiSvcPort = apiSvc.getString("port");
						if(apiSvcPort.equals("80")){
							ServerConfig.setSettingH("http://" + apiSvcHost + "/");
						}else {
							ServerConfig.setSettingH("http://" + apiSvcHost + ":" + apiSvcPort + "/");
						}
				 }
			
		} catch (Exception e) {
			// Settings already written before the failing key stay written, so ServerConfig can be
			// partly updated while the result reports 600.
			result.code = 600;
		}
		return result;
	}
}
