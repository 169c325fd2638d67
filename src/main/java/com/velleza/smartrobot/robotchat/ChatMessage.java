/*
 * Chat payload exchanged with the robot. toString writes it as a JSON object string and parseJson
 * reads one back, while Parcelable support lets it pass between Android components. ChatSenderInfo
 * builds the sender description, already escaped, that is embedded as the extraData string.
 */
package com.velleza.smartrobot.robotchat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Parcelable {
    /** 信息类型，0代表普通文本 */
    public int msgType;
    /** 指令模式，1为主监护人注册，2为心跳包，解析时缺省为-1 */
    public int mode;
    /** 要发送的文本消息 */
    public String msg = "";
    /** 附带的url值 */
    public String url = "";
    /** 扩展信息，存放JSON文本数据，如发送方信息 */
    public String extraData = "";
    /** the def ctor */
    public ChatMessage() {
    };
    /** 消息发送方地址 */
    public String senderAddr;

    /**
     * Fields must be read in the same order writeToParcel writes them; senderAddr is not
     * parcelled.
     */
    protected ChatMessage(Parcel in) {
        msgType = in.readInt();
        mode = in.readInt();
        msg = in.readString();
        url = in.readString();
        extraData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgType);
        dest.writeInt(mode);
        dest.writeString(msg);
        dest.writeString(url);
        dest.writeString(extraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only msg is escaped with JSONObject.quote; extraData and url are inserted raw between
        // quotes, so extraData must already carry escaped quotes as ChatSenderInfo produces;
        // senderAddr is not written.
        return String.format("{\"msgType\":%d,\"mode\":%d,\"msg\":%s,\"extraData\":\"%s\",\"url\":\"%s\"}"
        , msgType, mode, JSONObject.quote(msg), extraData, url);
    }

    public static ChatMessage parseJson(String json) {
        if(!TextUtils.isEmpty(json)) {
            try {
                ChatMessage msg = new ChatMessage();
                JSONObject jo = new JSONObject(json);
                // msgType is required: if it is missing, a JSONException is thrown and parseJson
                // returns null, while the other fields fall back to defaults, mode to -1 and the
                // text fields to empty.
                msg.msgType = jo.getInt("msgType");
                msg.mode = jo.optInt("mode", -1);
                msg.msg = jo.optString("msg", "");
                msg.extraData = jo.optString("extraData", "");
                msg.url = jo.optString("url", "");
                return msg;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns null for null or empty input and for text that is not valid JSON.
        return null;
    }


    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
    /****************************************************************
     * 发起方Sender信息
     */
    public static class ChatSenderInfo {
        /** 应用ID号，对应Android应用的PackageName */
        public String appId = "";
        /** 应用版本名称信息 */
        public String appVerName = "";
        /** 应用版本号信息 */
        public String appVerCode = "";
        /** 昵称 */
        public String nickName = "";
        /** 本地用户名 */
        public String userName = "";
        /** 所有绑定到此机器人的用户 */
        public List<String> allBindUsers;
        /** 用户备注名 */
        public String remark;
        /** 是否是主监护人 */
        public boolean isMain;
        /** 性别，取male或者female值*/
        public String sex = "";
        /** 出生日期 */
        public Date birthday = null;
        /** 头像url地址值 */
        public String icon = "";
        /** 用户登录电话 */
        public String phone = "";
        /** 用户登录邮箱 */
        public String email = "";

        @Override
        public String toString() {
            // Every quote is written as backslash plus quote, so the whole result can sit inside a
            // JSON string value, e.g. {\"appId\":\"x\",...}.
            StringBuffer sb = new StringBuffer("{");
            sb.append("\\\"appId\\\":\\\"");
            sb.append(TextUtils.isEmpty(appId) ? "" : appId);
            sb.append("\\\",");
            sb.append("\\\"appVerName\\\":\\\"");
            sb.append(TextUtils.isEmpty(appVerName) ? "" : appVerName);
            sb.append("\\\",");
            sb.append("\\\"appVerCode\\\":\\\"");
            sb.append(TextUtils.isEmpty(appVerCode) ? "" : appVerCode);
            sb.append("\\\",");
            sb.append("\\\"nickName\\\":\\\"");
            sb.append(TextUtils.isEmpty(nickName) ? "" : nickName);
            sb.append("\\\",");
            sb.append("\\\"userName\\\":\\\"");
            sb.append(TextUtils.isEmpty(userName) ? "" : userName);
            sb.append("\\\",");
            if (null != allBindUsers) {
                sb.append("\\\"allBindUsers\\\":[");
                for (String bindUserId : allBindUsers) {
                    sb.append("\\\"" + bindUserId + "\\\",");
                }
                // Removes the comma after the last user; an empty list yields "[]".
                if (!allBindUsers.isEmpty()) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("],");
            }
            sb.append("\\\"isMain\\\":");
            // isMain is written as 1 or 0 rather than true or false.
            sb.append(isMain ? 1 : 0);
            sb.append(",");
            if (!TextUtils.isEmpty(sex)) {
                sb.append("\\\"sex\\\":\\\"");
                sb.append(sex);
                sb.append("\\\",");
            }
            if (birthday != null) {
                sb.append("\\\"birthday\\\":\\\"");
                // Dates are written as year-month-day, such as 2010-03-05.
                sb.append(new SimpleDateFormat("yyyy-MM-dd")
                        .format(birthday));
                sb.append("\\\",");
            }
            if (!TextUtils.isEmpty(icon)) {
                sb.append("\\\"icon\\\":\\\"");
                sb.append(icon);
                sb.append("\\\",");
            }
            if (!TextUtils.isEmpty(phone)) {
                sb.append("\\\"phone\\\":\\\"");
                sb.append(phone);
                sb.append("\\\",");
            }
            if (!TextUtils.isEmpty(email)) {
                sb.append("\\\"email\\\":\\\"");
                sb.append(email);
                sb.append("\\\",");
            }
            // The text before this point always ends with a comma, at the latest the one after
            // isMain, so deleting the last character leaves valid closing text.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("}");

            return sb.toString();
        }
    }

}
