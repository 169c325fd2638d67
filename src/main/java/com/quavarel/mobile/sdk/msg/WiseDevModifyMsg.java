/*
 * Device-modify message with no fields of its own, built with its device fields left empty.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 智能设备修改消息
 */
public class WiseDevModifyMsg extends DevMsg {
    protected WiseDevModifyMsg() {
        super(null);
    }
}
