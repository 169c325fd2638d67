package com.quavarel.mobile.sdk.log;

/**
 * Destination for a log entry; each sink can be toggled independently via
 * {@link AppLog#setEnabled(LogType, boolean)}.
 */
public enum LogType {
    LOGCAT,
    FILE,
    /**
     * Switches the cloud sink, not the error-only remote sink.
     */
    NETWORK
}
