package com.quavarel.mobile.sdk.util;

/**
 * LED模式内容(content字段)的编解码, 内容为Base64编码的json.
 */
public class ContentCodec {

    /**
     * 编码模式内容
     */
    public static String encode(String content) {
        return Base64Util.encode(content);
    }

    /**
     * 解码模式内容
     */
    public static String decode(String content) {
        return Base64Util.decode(content);
    }
}
