package com.quavarel.mobile.sdk.video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频分享消息中的视频信息
 */
public class VideoInfo {

    public String id;

    /**
     * 从json解析视频信息
     * @return json不合法或没有id时返回null
     */
    public static VideoInfo getVideoInfo(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            VideoInfo vi = new VideoInfo();
            vi.id = jo.getString("id");
            return vi;
        } catch (JSONException e) {
            return null;
        }
    }
}
