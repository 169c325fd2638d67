/*
 * Package-private conference dialing fields: confType, user count and attribute, room name and
 * password, and a remark.
 */
package com.gl.softphone;

public class ConferenceDialingConfig {
    /**
     * 	会议模式
     */
	int      confType;
     
	int      userNum;
	String   userAttr;

    String   roomName;
    String   roomPwd;

    String   remark;
}
