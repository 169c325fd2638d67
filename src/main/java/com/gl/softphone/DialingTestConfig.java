/*
 * Package-private dialing test settings; videoEnable is an int here, unlike the boolean in
 * DialingConfig.
 */
package com.gl.softphone;

public class DialingTestConfig {
	/**
	 * 	uid：被叫成员号码。
	 * 	phone：公有号。
	 */
	String    uid;
	
	String    phone;

	/**
	 * 	呼叫类型，默认值为 0。
	 */
	int   ucalltype;
	int   videoEnable;

	int   mode;
	int   callRole;
	int   callCnt;      //通话数。
	int   callInterval; //呼叫的间隔。
	int   callTime;

	int   isConfCall;

}
