/*
 * Package-private conference test settings; the room fields match ConferenceDialingConfig, and
 * extra ints hold callCnt, callInterval, callTime and two file indexes.
 */
package com.gl.softphone;

public class ConferenceDialingTestConfig {
    /**
     * roomName：会议室名字。
     * roomPwd：会议的密码。
     * userNum：最大成员数。
     * userAttr：用户属性。
     * remark：用户端所要透传的数据。
     */
    String    roomName;

    String    roomPwd;

    int       userNum;

    String    userAttr;

    String    remark;

    /**
     * 	其他测试字段。
     */
    int isConfCall;

    int callRole;

    int callCnt;

    int callInterval;

    int callTime;

    int refFileIdx;
    int testFileIdx;
}
