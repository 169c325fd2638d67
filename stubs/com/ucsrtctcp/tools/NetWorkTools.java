// Plain stand-in for the UCS (UCPaaS) RTC SDK class NetWorkTools (vendor jar, not served).
// Classifies the active network from ConnectivityManager:
// 0 none, 1 Wi-Fi, 2 2G (poor), 3 3G/4G or other, 4 Ethernet.
package com.ucsrtctcp.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetWorkTools {
    private NetWorkTools() {
    }

    public static int getCurrentNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 4;
            case ConnectivityManager.TYPE_MOBILE:
                return isSlowMobile(info.getSubtype()) ? 2 : 3;
            default:
                return 3;
        }
    }

    // 2G radio technologies
    private static boolean isSlowMobile(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return true;
            default:
                return false;
        }
    }
}
