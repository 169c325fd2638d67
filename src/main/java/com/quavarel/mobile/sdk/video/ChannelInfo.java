package com.quavarel.mobile.sdk.video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道分享消息中的频道信息
 */
public class ChannelInfo {

    public String id;

    /**
     * 从json解析频道信息, 没有id时抛出JSONException
     */
    public static ChannelInfo fromJson(JSONObject jo) throws JSONException {
        ChannelInfo info = new ChannelInfo();
        info.id = jo.getString("id");
        return info;
    }
}
