/*
 * Device-add message with no fields of its own and empty device fields.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 智能设备添加消息
 */
public class WiseDevAddMsg extends DevMsg {
    protected WiseDevAddMsg() {
        super(null);
    }
}
