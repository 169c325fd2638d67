/*
 * RTP settings; the constructor sets rtpTimeout to 45 and turns fixLowPayloadEnabled off.
 */
package com.gl.softphone;

public class RtpConfig {
	
	/**
	 * 	RTP超时检测时间
	 */
	public int     rtpTimeout;
	
	/**
	 * 	RTP低码率保活开关
	 */
	public boolean fixLowPayloadEnabled;
	
	public RtpConfig() {
		this.rtpTimeout    = 45;
		this.fixLowPayloadEnabled = false;
	}	
}
