/*
 * Holds the sender, receiver, send time, title and text shared by every message. It defines the
 * parcel layout that subclasses extend by calling super first. It also derives a send time from a
 * JSON object, falling back to the current moment.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseMsg {
    private String sourceId;
    private String targetId;
    private Date sendTime;
    private String title;
    private String content;

    protected BaseMsg(Parcel parcel){
        if(parcel != null) {
            sourceId = parcel.readString();
            targetId = parcel.readString();
            // sendTime travels as a serializable object, so a null time is written and read back
            // as null.
            sendTime = (Date)parcel.readSerializable();
            title = parcel.readString();
            content = parcel.readString();
        }
    }

    public void writeToParcel(Parcel parcel, int i){
        parcel.writeString(sourceId);
        parcel.writeString(targetId);
        parcel.writeSerializable(sendTime);
        parcel.writeString(title);
        parcel.writeString(content);
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * <p>抽取消息发送时间</p>
     * <br/>send_time 为空时使用当前时间
     * @param jsonObject json对象
     */
    public static Date parseSendTime(JSONObject jsonObject){
        // optString gives an empty string when send_time is missing. The check below then
        // substitutes the current time as a 17-digit year-to-millisecond string before parsing it.
        String sendTime = jsonObject.optString("send_time");
        if(TextUtils.isEmpty(sendTime)){
            sendTime = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        }
        return DateUtils.parseDate(sendTime);
    }
}
