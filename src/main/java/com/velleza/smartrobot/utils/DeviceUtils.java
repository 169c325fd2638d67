/*
 * Static device helpers. They convert dip to pixels with the current display metrics, detect a
 * Lenovo manufacturer, map English content-type keys to Chinese labels and check whether a numeric
 * device type is supported.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smartrobot.config.VellezaConfig;

/**
 * @ClassName: DeviceUtils
 * @Description: 设备工具类
 */
public class DeviceUtils {


    /**
     * The int cast truncates the float from applyDimension: 3 dip at density 1.5 gives 4.5 and
     * returns 4.
     */
    public static int dipToPx(int dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 是否是联想设备
     *
     * @return 布尔类型
     */
    public static boolean isLenovoDevice() {
        String osVersion = Build.VERSION.RELEASE;
        int OSVersionInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        // Lowercasing makes the match case-insensitive, so both "LENOVO" and "Lenovo Mobile" pass.
        // A null or empty manufacturer returns false.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("lenovo");
    }

    /**
     * 内容类型中英文转换
     *
     * @param en 英文
     * @return 中文
     */
    public static String translateContentType(String en) {
        // Keys outside the six cases keep this default. A null key throws NullPointerException at
        // the switch, as switching on a null String does.
        String des = "未知";
        switch (en) {
            case "music":
                des = "歌曲";
                break;
            case "news":
                des = "新闻";
                break;
            case "text":
                des = "播报";
                break;
            case "image":
                des = "图片";
                break;
            case "video":
                des = "视频";
                break;
            case "action":
                des = "舞蹈";
                break;
        }
        return des;
    }


    /**
     * 是否是支持的设备类型
     *
     * @param deviceType 设备类型
     * @return 是否支持
     */
    public static boolean isSupportedDevice(int deviceType) {
        // DeviceSupportHelper.query is evaluated first and short-circuits the rest. Otherwise the
        // type must equal one of the listed SupportDeivceType codes.
        return DeviceSupportHelper.query(2, false, deviceType) ||
                deviceType == VellezaConfig.SupportDeivceType.QiaoHuRobot.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.LiangZiDaNaoRobot.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.YouBi_Robot.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType() ||
                deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType();
    }
}
