package com.quavarel.mobile.sdk.util;

/**
 * 设备ID, 端口等数字字符串的转换.
 */
public class DevIdUtil {

    /**
     * 解析整数
     * @param defaultValue 字符串不是整数时返回的值
     */
    public static int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 消息没有携带视频信息时, 用消息的本地ID(_id)作为视频ID
     */
    public static String fromMsgId(String msgId) {
        return msgId;
    }
}
