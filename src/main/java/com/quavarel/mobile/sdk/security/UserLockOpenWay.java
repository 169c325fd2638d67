package com.quavarel.mobile.sdk.security;

import java.util.List;

/**
 * 用户及其门锁开门方式
 */
public class UserLockOpenWay {

    private String userId;
    private String userName;
    private List<LockOpenWay> lockOpenWayList;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLockOpenWayList(List<LockOpenWay> lockOpenWayList) {
        this.lockOpenWayList = lockOpenWayList;
    }
}
