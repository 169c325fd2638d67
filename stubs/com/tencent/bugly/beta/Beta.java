/*
 * Stand-in for Tencent Bugly's upgrade SDK class Beta (com.tencent.bugly:crashreport_upgrade 1.3.x,
 * not served by any registry; 1.4.2 is, but needs Support Library parts this build lacks). The real
 * one asks Bugly's cloud for a newer APK. This build has no such service: init stores the context
 * and debug flag; a check always finds no upgrade, and a manual, non-silent check says so in a
 * toast, as the real SDK does.
 */
package com.tencent.bugly.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class Beta {
    private static final String TAG = "Beta";
    private static final String NO_UPGRADE = "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c"; // 已经是最新版本

    private static Context context;
    private static boolean debug;

    private Beta() {
    }

    public static synchronized void init(Context c, boolean isDebug) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        debug = isDebug;
    }

    /** A manual, non-silent check (as a user's "check for updates"). */
    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    public static synchronized void checkUpgrade(boolean isManual, boolean isSilence) {
        if (context == null) {
            Log.w(TAG, "checkUpgrade before init");
            return;
        }
        if (debug) {
            Log.d(TAG, "checkUpgrade: no upgrade (manual=" + isManual + ", silence=" + isSilence + ")");
        }
        if (isManual && !isSilence) {
            final Context c = context;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, NO_UPGRADE, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
