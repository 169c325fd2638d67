/*
 * Collects group call settings: calleeList starts as an empty raw ArrayList so callers can add
 * callees at once, and three booleans default to false.
 */
package com.gl.softphone;

import java.util.ArrayList;

public class GroupDialingConfig {
	/**
	 * 	被叫成员信息。
	 */
	public class CalleeInfo {
		int      callMode;
		String   toUserId;
		String   toPhone;

		/**
		 * Stores uid as toUserId and phone as toPhone; as a non-static inner class it needs an
		 * enclosing GroupDialingConfig instance.
		 */
		public CalleeInfo(int callMode,String uid,String phone) {
			this.callMode = callMode;
			this.toUserId = uid;
			this.toPhone  = phone;
		}
	}

	/**
	 * Raw type, so elements come back as Object and must be cast when read.
	 */
	public ArrayList  calleeList;
	public boolean    videoEnable = false;
	public boolean    isSeqCall   = false;
	public boolean    recordEnable = false;
	public String     userData;

	public GroupDialingConfig() {
		userData = null;
		calleeList  = new ArrayList();
	}

}
