package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * 局域网地址与Wi-Fi网络信息.
 */
public class AddressConfig {

    /**
     * 手机在当前Wi-Fi网络中的IPv4地址, 如"192.168.1.100"
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 扫描到的Wi-Fi网络是否需要密码(WEP/WPA/WPA2/WPA3/企业认证)
     */
    public static boolean isEncrypted(ScanResult result) {
        String capabilities = result.capabilities;
        return capabilities != null && (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }
}
