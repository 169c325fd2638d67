// Plain stand-in for the UCS (UCPaaS) IM demo's LoginConfig (demo module, not served).
// Keeps the current call state (0 = no call) in SharedPreferences "yzx_login_config".
package com.yzx.tools;

import android.content.Context;

public final class LoginConfig {
    private static final String PREFS = "yzx_login_config";
    private static final String KEY_CURRENT_CALL = "current_call";

    private LoginConfig() {
    }

    public static void saveCurrentCall(Context context, int state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_CURRENT_CALL, state).apply();
    }
}
