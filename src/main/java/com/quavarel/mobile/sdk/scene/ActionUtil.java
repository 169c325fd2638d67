package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景动作的工具方法.
 */
public class ActionUtil {

    private static final String TAG = "ActionUtil";

    /**
     * 从SOS动作的命令内容({"user_count":n,"user_list":[{"mobile":"..."}]})中取出手机号码
     * @return 手机号码列表, 没有号码时为空列表
     */
    public static List<String> getSosActionMobiles(String cmdContent) {
        List<String> mobiles = new ArrayList<String>();
        if (TextUtils.isEmpty(cmdContent)) {
            return mobiles;
        }
        try {
            JSONArray array = new JSONObject(cmdContent).getJSONArray("user_list");
            for (int i = 0; i < array.length(); i++) {
                mobiles.add(array.getJSONObject(i).getString("mobile"));
            }
        } catch (JSONException ex) {
            AppLog.error(TAG, ex);
        }
        return mobiles;
    }
}
