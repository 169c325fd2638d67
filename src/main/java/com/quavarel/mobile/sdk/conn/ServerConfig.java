package com.quavarel.mobile.sdk.conn;

import android.util.Log;

import com.quavarel.mobile.sdk.AppEnv;

/**
 * 服务器配置
 */
public class ServerConfig {
	
	private static String serverHost;	// 服务器主机地址
	private static int serverPort;		// 服务器端口
	private static String serverDomain;	// 服务器域名
	private static String settingD;
	private static String settingE;
	private static String settingF;
	private static String settingG;
	private static String settingH;
	private static String sessionKey;	// 登录会话
	private static String userAccount;	// 登录账号
	private static String userPassword;	// 登录密码
	private static String authToken;	// 长连接认证

	public static String getServerHost() {
		return serverHost;
	}
	
	public static void setServerHost(String value) {
		serverHost = value;
	}
	
	public static int getServerPort() {
		return serverPort;
	}
	
	public static void setServerPort(int value) {
		serverPort = value;
	}
	
	public static String getServerDomain() {
		return serverDomain;
	}

	public static void setServerDomain(String value) {
		if ("app.server.example".equals(value)) {
			Log.w("ServerConfig", "ProductProvider :" + AppEnv.getProductProvider());
		}
		serverDomain = value;
	}

	public static void setSettingH(String settingH) {
		ServerConfig.settingH = settingH;
	}
	
	public static String getSettingH() {
		return settingH;
	}

	public static void setSettingD(String settingD) {
		ServerConfig.settingD = settingD;
	}
	
	public static String getSettingD() {
		return settingD;
	}

	public static void setSettingE(String settingE) {
		ServerConfig.settingE = settingE;
	}
	
	public static String getSettingE() {
		return settingE;
	}

	public static void setSettingF(String settingF) {
		ServerConfig.settingF = settingF;
	}
	
	public static String getSettingF() {
		return settingF;
	}

	public static void setSettingG(String settingG) {
		ServerConfig.settingG = settingG;
	}
	
	public static String getSettingG() {
		return settingG;
	}
	
	public static String getSessionKey() {
		return sessionKey;
	}

	public static void setSessionKey(String value) {
		sessionKey = value;
	}

	public static String getUserAccount() {
		return userAccount;
	}

	public static void setUserAccount(String value) {
		userAccount = value;
	}

	public static String getUserPassword() {
		return userPassword;
	}

	public static void setUserPassword(String value) {
		userPassword = value;
	}

	public static void setAuthToken(String value) {
		authToken = value;
	}

}
