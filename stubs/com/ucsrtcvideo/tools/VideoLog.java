// Plain stand-in for a UCS (UCPaaS) video SDK log helper (vendor jar, not served; obfuscated there as
// com.ucsrtcvideo.tools.e). Writes debug lines to android.util.Log under the tag "UCSVideo".
package com.ucsrtcvideo.tools;

import android.util.Log;

public final class VideoLog {
    private VideoLog() {
    }

    public static void d(String msg) {
        Log.d("UCSVideo", String.valueOf(msg));
    }
}
