// Plain stand-in for the UCS (UCPaaS) RTC SDK class UcsReason (vendor jar, not served by any registry).
// A result code and message the SDK hands to its listeners.
package com.ucsrtctcp.data;

public class UcsReason {
    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
