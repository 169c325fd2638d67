package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 手机硬件和系统信息, 用于日志中的系统信息.
 * <p/>
 * IMEI/IMSI/手机号需要READ_PHONE_STATE权限, MAC地址需要ACCESS_WIFI_STATE权限, 没有权限时抛出SecurityException.
 */
public class DeviceIdentity {

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Android系统版本, 如"9"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕高度(像素)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getImei(Context context) {
        return getTelephonyManager(context).getDeviceId();
    }

    public static String getImsi(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }

    /**
     * 本机号码
     */
    public static String getMsisdn(Context context) {
        return getTelephonyManager(context).getLine1Number();
    }

    /**
     * Wi-Fi网卡的MAC地址
     */
    public static String getMacAddress(Context context) {
        return getWifiManager(context).getConnectionInfo().getMacAddress();
    }

    /**
     * Wi-Fi是否打开
     */
    public static boolean isWifiOpen(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
