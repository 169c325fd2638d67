package com.quavarel.mobile.sdk.util;

/**
 * 参数检查工具.
 */
public class Checks {

    /**
     * 把值限制在[min, max]范围内
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * null转换为空字符串
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 参数为null时抛出NullPointerException
     * @param message 异常信息
     */
    public static void requireNotNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }
}
