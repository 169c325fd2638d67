package com.quavarel.mobile.sdk.security;

import java.util.Date;

/**
 * 门锁的开门或告警记录
 */
public class LockRecord {

    private String type;
    private Date createTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
