package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 应用信息: 版本, 运行环境和设备ID.
 */
public class AppInfo {

    /** 清单文件中标识运行环境(dev/test/release)的meta-data */
    private static final String META_APP_ENV = "APP_ENV";
    private static final String DEFAULT_ENV = "release";

    /**
     * 应用的versionName, 获取失败时返回""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 应用的versionCode, 获取失败时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 运行环境: 清单文件application下meta-data "APP_ENV"的值(dev/test), 没有配置时为"release"
     */
    public static String getEnvironment(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String env = info.metaData.getString(META_APP_ENV);
                if (!TextUtils.isEmpty(env)) {
                    return env;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 使用默认环境
        }
        return DEFAULT_ENV;
    }

    /**
     * 设备ID(ANDROID_ID)
     * @param defaultValue 获取不到时返回的值
     */
    public static String getDeviceId(Context context, String defaultValue) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? defaultValue : id;
    }
}
