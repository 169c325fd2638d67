/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush, not served by any registry). The real
 * one registers the app with Jiguang's push cloud. This build has no such service: init marks the
 * SDK started; setAlias (after init, as the real SDK needs) stores the alias and its sequence in
 * the app's preferences, where a registration is remembered across launches.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    private static boolean initialized;

    private JPushInterface() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        if (!initialized) {
            Log.w("JPush", "setAlias before init: ignored");
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alias", alias).putInt("sequence", sequence).apply();
    }
}
