package com.quavarel.mobile.sdk;

/**
 * 主机(网关)返回的设备结果码.
 */
public class GwErrorCode {

    /** 设备无响应(离线) */
    private static final int DEVICE_NO_RESPONSE = 58;

    /**
     * 结果码是否表示设备不可用(离线)
     */
    public static boolean isDeviceUnavailable(int code) {
        return code == DEVICE_NO_RESPONSE;
    }
}
