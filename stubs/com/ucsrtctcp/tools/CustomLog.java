// Plain stand-in for the UCS (UCPaaS) RTC SDK logger CustomLog (vendor jar, not served).
// Writes to android.util.Log under the tag "UCS".
package com.ucsrtctcp.tools;

import android.util.Log;

public final class CustomLog {
    private static final String TAG = "UCS";

    private CustomLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
