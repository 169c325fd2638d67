package com.quavarel.mobile.sdk.video;

import android.text.TextUtils;

/**
 * 分享消息及系统消息, 保存在本地数据库的share_msg表中(见ShareMsgDao).
 * <p/>
 * 字符串字段默认为空串: 保存到数据库时不能为null.
 */
public class ShareMsg {

    /** 本地数据库中的id */
    public String _id = "";
    /** 消息类型 */
    public String type = "";
    public String msg_id = "";

    // 发送者
    public String src_mobile = "";
    public String src_user_name = "";
    public String src_user_icon = "";
    public String src_home_id = "";
    public String src_home_name = "";

    // 接收者
    public String dest_mobile = "";
    public String dest_home_id = "";

    public String title = "";
    public String desc = "";
    /** 用户留言; 健康数据消息中保存测量数据 */
    public String user_comment = "";
    public String send_time = "";
    public String url = "";
    public String pic_url = "";
    /** base64编码的附加数据 */
    public String json_data = "";

    // 设备相关
    public String dev_addr = "";
    public String old_addr = "";
    public int dev_type;
    public String product_code = "";
    public String product_name = "";
    public String dev_name = "";
    public String chip_id = "";
    public String trans_id = "";
    public int is_wifi;
    public String net_mode = "";

    // 安防告警相关
    public String trigger_type = "";
    public String trigger_src = "";

    /** 保存到本地数据库的时间 */
    public String create_time = "";

    /** 视频分享消息(portal_video, user_video)的视频信息, 不保存 */
    public VideoInfo video_info;
    /** 频道分享消息(chl_video)的频道信息, 不保存 */
    public ChannelInfo channelInfo;

    public String getTitle() {
        return title;
    }

    /**
     * 显示的消息内容: desc为空时使用user_comment
     */
    public String getShowingMsgContent() {
        return !TextUtils.isEmpty(desc) ? desc : user_comment;
    }

    /**
     * 建share_msg表的SQL
     */
    public static String makeCreateTableSQL() {
        return "CREATE TABLE IF NOT EXISTS share_msg ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type TEXT,"
                + "src_mobile TEXT,"
                + "src_user_name TEXT,"
                + "src_user_icon TEXT,"
                + "src_home_id TEXT,"
                + "src_home_name TEXT,"
                + "dest_mobile TEXT,"
                + "dest_home_id TEXT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "user_comment TEXT,"
                + "send_time TEXT,"
                + "url TEXT,"
                + "pic_url TEXT,"
                + "json_data TEXT,"
                + "dev_addr TEXT,"
                + "old_addr TEXT,"
                + "dev_type INTEGER,"
                + "product_code TEXT,"
                + "product_name TEXT,"
                + "dev_name TEXT,"
                + "chip_id TEXT,"
                + "trans_id TEXT,"
                + "is_wifi INTEGER,"
                + "trigger_type TEXT,"
                + "trigger_src TEXT,"
                + "create_time TEXT,"
                + "msg_id TEXT,"
                + "net_mode TEXT)";
    }

    @Override
    public String toString() {
        return "ShareMsg [_id=" + _id + ", type=" + type + ", msg_id=" + msg_id
                + ", title=" + title + ", send_time=" + send_time + "]";
    }
}
