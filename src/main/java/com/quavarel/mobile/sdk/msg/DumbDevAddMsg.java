/*
 * Device-add message that adds no fields and starts with empty device fields.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 普通设备添加消息
 */
public class DumbDevAddMsg extends DevMsg {
    protected DumbDevAddMsg() {
        super(null);
    }
}
