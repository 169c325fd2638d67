package com.quavarel.mobile.sdk.security;

/**
 * 门锁的一种开门方式(类型+序号)
 */
public class LockOpenWay {

    private int type;
    private int index;

    public LockOpenWay(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
