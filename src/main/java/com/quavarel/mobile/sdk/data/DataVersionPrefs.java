/*
 * Static accessors over one private SharedPreferences file. They save and read the brand data
 * versions and read the AC mode, wind speed and temperature. Each method is synchronized on the
 * class, so these accessors never interleave with each other.
 */
package com.quavarel.mobile.sdk.data;

import android.content.SharedPreferences;

import com.quavarel.mobile.sdk.SdkManager;

public class DataVersionPrefs {

    public static synchronized void setTvBrandVersion(int versionNumber) {
        // commit writes to disk synchronously before returning, and its success flag is ignored.
        getPrefs().edit().putInt("tv_brand_data_version", versionNumber).commit();
    }
    
    public static synchronized int getTvBrandVersion(int def) {
        return getPrefs().getInt("tv_brand_data_version", def);
    }

    // 空调品牌和配置
    public static synchronized void setAcBrandVersion(int versionNumber) {
        getPrefs().edit().putInt("air_conditioner_brand_data_version", versionNumber).commit();
    }
    
    public static synchronized int getAcBrandVersion(int def) {
        return getPrefs().getInt("air_conditioner_brand_data_version", def);
    }

    // 空调模式、风速、温度
    public static synchronized int getAcRunningMode(int def) {
        return getPrefs().getInt("air_conditioner_running_mode", def);
    }
    
    public static synchronized int getAcWindSpeed(int def) {
        return getPrefs().getInt("air_conditioner_wind_speed", def);
    }
    
    public static synchronized int getAcTemperature(int def) {
        return getPrefs().getInt("air_conditioner_temperature", def);
    }

    private static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return SdkManager.getContext().getSharedPreferences("cy_device_sp", 0);
    }
}
