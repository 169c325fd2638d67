package com.quavarel.mobile.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 与服务器交互的json_data等内容的Base64编码(UTF-8字符串).
 */
public class Base64Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 把字符串编码为Base64(不换行)
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * 把Base64解码为字符串
     */
    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), UTF_8);
    }
}
