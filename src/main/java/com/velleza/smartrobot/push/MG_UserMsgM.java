package com.velleza.smartrobot.push;

import java.io.Serializable;
import java.util.Date;

/**
 * 机器人推送给用户的消息, 由服务端JSON(Gson)解析, 保存在SMARTROBOT.db的MG_UserMsgM表中.
 * GenericDao按字段名映射列(列名为 SMARTROBOT_字段名, _id除外), 只有带set/get方法的字段才是列.
 */
public class MG_UserMsgM implements SqliteEntity {
    private static final long serialVersionUID = 1L;

    public String _id;
    /** 是否已读(0未读 1已读) */
    public int IsRead;
    /** 消息所属的登录用户 */
    public String UserId;
    /** 发送状态(-1为发送失败) */
    public int SendState;
    /** 语音下载状态(-1为下载失败) */
    public int DownloadState;
    /** 发送方 */
    public String From;
    /** 接收方 */
    public String To;
    /** 消息类型 */
    public int MsgType;
    /** 语音文件地址 */
    public String Url;
    /** 创建时间 */
    public Date CreateTime;
    /** 标题 */
    public String Title;
    /** 消息正文 */
    public String Context;
    /** 描述, 语音消息为[SHX520_434B_Voice] */
    public String Desc;
    /** 位置链接(正文中的网址) */
    public String Local_desc;
    /** 偏移后的经纬度 "lat,lng" */
    public String OffsetLatlng;
    /** 是否发往机器人("true"/"false") */
    public String IsTODevice;
    /** 是否由本用户发出 */
    public boolean IIsSender;
    /** 消息附带的位置信息(不保存) */
    public Local Local;
    /** 语音时长(秒, 不保存) */
    public int duration;

    @Override
    public String get_id() {
        return _id;
    }

    @Override
    public void set_id(String _id) {
        this._id = _id;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        this.IsRead = isRead;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public int getSendState() {
        return SendState;
    }

    public void setSendState(int sendState) {
        this.SendState = sendState;
    }

    public int getDownloadState() {
        return DownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.DownloadState = downloadState;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        this.From = from;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        this.To = to;
    }

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int msgType) {
        this.MsgType = msgType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        this.CreateTime = createTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        this.Context = context;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        this.Desc = desc;
    }

    public String getLocal_desc() {
        return Local_desc;
    }

    public void setLocal_desc(String local_desc) {
        this.Local_desc = local_desc;
    }

    public String getOffsetLatlng() {
        return OffsetLatlng;
    }

    public void setOffsetLatlng(String offsetLatlng) {
        this.OffsetLatlng = offsetLatlng;
    }

    public String getIsTODevice() {
        return IsTODevice;
    }

    public void setIsTODevice(String isTODevice) {
        this.IsTODevice = isTODevice;
    }

    public boolean getIIsSender() {
        return IIsSender;
    }

    public void setIIsSender(boolean iIsSender) {
        this.IIsSender = iIsSender;
    }

    public Local getLocal() {
        return Local;
    }

    /**
     * 位置信息
     */
    public static class Local implements Serializable {
        private static final long serialVersionUID = 1L;

        public String OffsetLat;
        public String OffsetLng;
        /** 地址描述, 含地图链接 */
        public String A_Desc;
    }
}
