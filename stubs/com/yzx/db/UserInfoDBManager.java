// Plain stand-in for the UCS (UCPaaS) IM demo's UserInfoDBManager (demo module, not served).
// Stores the device's UCS users in SharedPreferences ("yzx_users"), one JSON entry per account, and
// remembers the last user inserted as logged in: getCurrentLoginUser() reads it back.
package com.yzx.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.yzx.db.domain.UserInfo;
import com.yzx.im_demo.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoDBManager {
    private static final String PREFS = "yzx_users";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_USER = "user.";
    private static final UserInfoDBManager INSTANCE = new UserInfoDBManager();

    private UserInfoDBManager() {
    }

    public static UserInfoDBManager getInstance() {
        return INSTANCE;
    }

    // Saves (or replaces) the user with its login token.
    public void insert(UserInfo user, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", user.getAccount());
            json.put("name", user.getName());
            json.put("loginStatus", user.getLoginStatus());
            json.put("defaultLogin", user.getDefaultLogin());
            json.put("token", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        user.setToken(token);
        SharedPreferences.Editor editor = prefs().edit().putString(KEY_USER + user.getAccount(), json.toString());
        if (user.getLoginStatus() == 1) {
            editor.putString(KEY_CURRENT, user.getAccount());
        }
        editor.apply();
    }

    // The user logged in last, or null.
    public UserInfo getCurrentLoginUser() {
        SharedPreferences prefs = prefs();
        String account = prefs.getString(KEY_CURRENT, null);
        String stored = account == null ? null : prefs.getString(KEY_USER + account, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            UserInfo user = new UserInfo(json.getString("account"), json.optString("name", null),
                    json.getInt("loginStatus"), json.getInt("defaultLogin"));
            user.setToken(json.optString("token", null));
            return user.getLoginStatus() == 1 ? user : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return MainApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
