/*
 * Same values as ConferenceDialingTestConfig, but public and with names such as roomname, user_num
 * and user_attr spelled differently.
 */
package com.gl.softphone;

public class ConferenceTestDialPara {
    public int isConfCall;
    public String roomname;
    public String roompwd;
    public int user_num;
    public String user_attr;
    public String remark;

    public int callCnt;
    public int callInterval;
    public int callRole;
    public int callTime;

    /**
     * 	refFileIdx 主呼参考文件的索引。
     * 	testFileIdx 被呼参考文件的索引。
     */
    public int refFileIdx;
    public int testFileIdx;
}
