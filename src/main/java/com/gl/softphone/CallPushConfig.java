/*
 * Three package-private fields only, vpsid, reason and a callid string, with no methods.
 */
package com.gl.softphone;

public class CallPushConfig {
	int     vpsid;
	
	int     reason;	
	
	/**
	 * 	推送消息 callid
	 */
	String  callid;  	
}
