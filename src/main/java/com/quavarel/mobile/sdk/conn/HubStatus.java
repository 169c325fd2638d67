package com.quavarel.mobile.sdk.conn;

/**
 * 家庭主机(Hub)的在线状态
 */
public enum HubStatus {
	ONLINE, OFFLINE
}
