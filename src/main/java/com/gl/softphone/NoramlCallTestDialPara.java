/*
 * Public counterpart of DialingTestConfig, holding the same values, with video_enable in place of
 * videoEnable.
 */
package com.gl.softphone;

public class NoramlCallTestDialPara {
    public int callRole;
    public String uid;
    public String phone;
    public int ucalltype;
    public int video_enable;
    public int mode;

    public int isConfCall;

    public int callCnt;
    public int callInterval;
    public int callTime;
};
