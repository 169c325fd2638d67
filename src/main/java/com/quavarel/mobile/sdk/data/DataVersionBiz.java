/*
 * Fetches the server's global data versions and reads or saves the local ones. An HTTP result
 * holding a raw JSONObject becomes one holding a DataVerInfo.
 */
package com.quavarel.mobile.sdk.data;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import org.json.JSONObject;

public class DataVersionBiz {

    /**
     * Builds a GET URL from the current user's mobile and session id, so a logged-in user is
     * required; a null user throws. Only on success is result.data replaced with a parsed
     * DataVerInfo. Otherwise the caller gets the raw result unchanged.
     */
    public static HttpResult queryDataVersion2() {
        UserInfo user = UserManager.getCurrentUser();
        String url = AppEnv.SYNC_VER_URL+"?eventID=qry.global_ver" + 
                "&MOBILE=" + user.getMobile() + 
                "&APP_ID=" + AppEnv.APP_ID +
                "&SID=" + user.getSessionId() + 
                "&CID=" + AppEnv.CHANNEL_ID;
        HttpResult result = HttpClient.get(url);
        AppLog.debug("DataVersionBiz", "queryDataVersion() url=" + AppEnv.SYNC_VER_URL + ", code=" + result.code + ", msg=" + result.message
                + ", data=" + result.data);
        if (result.isSuccess()) {
            // The cast assumes a successful result always carries a JSONObject.
            result.data = DataVerInfo.parse((JSONObject) result.data);
        }
        return result;
    }
    
    public static DataVerInfo getLocalVersion() {
        // -1 means never saved, so it differs from every server version, including 0.
        return new DataVerInfo(DataVersionPrefs.getTvBrandVersion(-1), DataVersionPrefs.getAcBrandVersion(-1));
    }

    public static void saveTvBrandVersion(int verId) {
        DataVersionPrefs.setTvBrandVersion(verId);
    }
    
    public static void saveAcBrandVersion(int verId) {
        DataVersionPrefs.setAcBrandVersion(verId);
    }
}
