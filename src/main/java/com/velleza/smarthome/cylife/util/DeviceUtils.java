/*
 * Classifies smart-home device types into capability groups, maps a type and switch status to a
 * drawable, and picks devices out of lists by address. Every method is static and keeps no state;
 * the type tests are fixed sets of DeviceType constants, in places narrowed by a product code.
 * filterDevicesByAddr merges plain DumbDevice entries with WiseDevice entries converted into new
 * DumbDevice objects. findControllerByAddr reuses it with only the plain list, then picks the
 * first entry whose ctl_type is "99".
 */
package com.velleza.smarthome.cylife.util;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    /**
     * Log tag passed to AppLog.debug in filterDevicesByAddr.
     */
    private static final String TAG = "a";

    /**
     * 灯泡类型附加参数标记
     *
     * @param led
     * @return
     */
    public static boolean isSupportedLed(LEDLight led) {
        // Every product code gives true except 1553; led must be non-null because getProductCode
        // is called on it directly.
        int type = led.getProductCode();
        if (type == 1553) {
            return false;
        }
        return true;
    }

    /**
     * Switching on a null enum throws NullPointerException, so deviceType must be non-null here,
     * in isSwitchable and in getDeviceIcon. Types not listed, including the health devices, fall
     * through to false.
     */
    public static boolean isControllable(DeviceType deviceType) {
        switch (deviceType) {
            case LIGHT:
            case COLOR_LED:
            case DIMMING_LED:
            case WHITE_LED:
            case TEMPADJUSTING_LED:
            case SOCKET:
            case SOCKET_PANEL:
            case ELECTRICITY_SOCKET:
            case TOUCH_SWITCH:
            case WISE_CURTAIN:
            case SMART_LOCK:
            case AIR_CONDITIONER:
            case INFRARED_CONTROLED_TV:
            case WISE_PANEL:
            case SPEAKER:
            case HUB_SPEAKER:
            case HUB_VO_SPEAKER:
            case HUB_CAMERA:
            case WISE_TV:
                return true;
        }
        return false;
    }

    /**
     * Overlaps isControllable but is a different set: SMART_LOCK, the three speaker types,
     * HUB_CAMERA and WISE_TV are controllable but not switchable, while ELECTRIC_HEATER,
     * GEOMANTIC_MACHINE, AIR_CLEANER, WINDOW_SLIDING and TRANSIT are switchable only.
     */
    public static boolean isSwitchable(DeviceType deviceType) {
        switch (deviceType) {
            case LIGHT://灯泡
            case COLOR_LED://彩灯
            case DIMMING_LED://调光灯
            case WHITE_LED://调色灯
            case TEMPADJUSTING_LED://灯带
            case SOCKET://插座
            case SOCKET_PANEL://智能插座
            case ELECTRICITY_SOCKET://智能插座(标准功率、大功率)
            case TOUCH_SWITCH://智能开关
            case WISE_CURTAIN:
            case AIR_CONDITIONER:
            case INFRARED_CONTROLED_TV:
            case ELECTRIC_HEATER:
            case GEOMANTIC_MACHINE:
            case WISE_PANEL:
            case AIR_CLEANER:
            case WINDOW_SLIDING:
            case TRANSIT:
                return true;
        }
        return false;
    }

    /**
     * Compares with ==, so a null type yields false instead of throwing.
     */
    public static boolean isRemoteControllable(DeviceType deviceType) {
        return deviceType == DeviceType.OTT_BOX
                || deviceType == DeviceType.INFRARED_CONTROLED_TV
                || deviceType == DeviceType.AIR_CONDITIONER
                || deviceType == DeviceType.WISE_TV;
    }

    /**
     * Also null-tolerant; exactly the five listed types give true.
     */
    public static boolean isHealthDevice(DeviceType deviceType) {
        return deviceType == DeviceType.PEDOMETER //计步器
                || deviceType == DeviceType.BLOOD_PRESSURE_MONITOR //血压测量
                || deviceType == DeviceType.HEALTH_SCALE //体重
                || deviceType == DeviceType.EAR_THERMOMETER//耳温枪
                || deviceType == DeviceType.GLUCOSE_METER;//血糖仪
    }

    /**
     * Because && binds tighter than ||, SMART_LOCK counts only with product code 1571, while
     * SCENE_PANEL, SWEEP_ROBOT, INFRARED_Wireless_Switch_Panel and every health type count for any
     * product code. Example: SMART_LOCK with 1571 gives true, with any other code false.
     */
    public static boolean isSpecialDevice(DeviceType type, int productCode) {
        return isHealthDevice(type)
                || type == DeviceType.SCENE_PANEL //多功能开关（智能场景面板）
                || type == DeviceType.SMART_LOCK && 1571 == productCode //Wifi门锁
                || type == DeviceType.SWEEP_ROBOT //扫地机
                || type == DeviceType.INFRARED_Wireless_Switch_Panel; //红外无线开关面板
    }

    /**
     * 获取健康设备类型
     * @param deviceType
     * @param productCode
     * @return 0, 1 或 2
     */
    public static int getHealthType(DeviceType deviceType, int productCode) {
        // Checked first so the matching blood-pressure codes win. Traces: BLOOD_PRESSURE_MONITOR
        // with 514 or 1583 returns 2; with any other code it is not in the next list and returns
        // 0; HEALTH_SCALE returns 1 for any code; PEDOMETER, though a health device, returns 0.
        if(DeviceType.BLOOD_PRESSURE_MONITOR == deviceType)
            if(514==productCode || 1583==productCode)
                return 2;

        if(deviceType == DeviceType.EAR_THERMOMETER //耳温枪
                || deviceType == DeviceType.HEALTH_SCALE //体重
                || deviceType == DeviceType.GLUCOSE_METER) //血糖仪
            return 1;

        return 0;
    }

    /**
     * Matching is by suffix: a device is kept when device_addr ends with its address, so "12AB34"
     * keeps devices whose addresses are "34", "AB34" or "12AB34". An empty or null device_addr
     * returns an empty list after a debug log; otherwise devices must be non-null, while
     * wiseDevices may be null. The result lists plain devices first, in input order, then
     * converted wise devices in their order.
     */
    public static List<DumbDevice> filterDevicesByAddr(List<DumbDevice> devices, List<WiseDevice> wiseDevices, String device_addr) {
        List<DumbDevice> devicesByAddr = new ArrayList<>();
        if (TextUtils.isEmpty(device_addr)) {
            AppLog.debug(TAG, "getDeviceByAddr() device_addr为空");
            return devicesByAddr;
        }
        for (DumbDevice dumbDevice : devices) {
            if (device_addr.endsWith(dumbDevice.getAddr())) {
                devicesByAddr.add(dumbDevice);
            }
        }

        // Null means there are no wise devices to merge, which is how findControllerByAddr calls
        // this.
        if (wiseDevices != null) {
            for (WiseDevice wiseDevice : wiseDevices) {
                if (device_addr.endsWith(wiseDevice.getAddr())) {
                    //把WiseDevice转成DumpDevice
                    DumbDevice dumbDevice = new DumbDevice();
                    dumbDevice.dev_id_str = wiseDevice.getId();
                    dumbDevice.setAddr(wiseDevice.getAddr());
                    dumbDevice.setLocation(wiseDevice.getLocation());
                    dumbDevice.setType(wiseDevice.getType());
                    dumbDevice.setName(wiseDevice.getName());
                    dumbDevice.setAvailable(wiseDevice.isUsability() && wiseDevice.isOnline());// 可用性，包含在线和可用性
                    devicesByAddr.add(dumbDevice);
                }
            }
        }

        return devicesByAddr;
    }

    /**
     * Returns the first match in list order whose ctl_type equals "99", or null when none matches
     * or deviceAddr is empty. Calling equals on the literal keeps a null ctl_type from throwing.
     */
    public static DumbDevice findControllerByAddr(List<DumbDevice> devices, String deviceAddr) {
        List<DumbDevice> dumbDevices = filterDevicesByAddr(devices, null, deviceAddr);
        for (DumbDevice dumbDevice : dumbDevices) {
            if ("99".equals(dumbDevice.getCtl_type())) {
                return dumbDevice;
            }
        }
        return null;
    }

    /**
     * Starts from the unknown-off icon, which any type without a case keeps. In most cases the _on
     * drawable is chosen only when status is exactly ON; any other status, including null, picks
     * the _off drawable. Example: COLOR_LED with ON gives icon_dev_color_led_on, with null gives
     * icon_dev_color_led_off.
     */
    public static
    @DrawableRes
    int getDeviceIcon(DeviceType type, String typeOfUser,
                      DumbDevice.SwitchStatus status) {
        int icon = R.drawable.icon_dev_unknown_off;
        switch (type) {

            case LIGHT:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_socket_on : R.drawable.icon_dev_socket_off;
                break;
            case WHITE_LED:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_led_on : R.drawable.icon_dev_led_off;
                break;
            case ELECTRICITY_SOCKET:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_unknown_on : R.drawable.icon_dev_unknown_off;
                break;
            case SOCKET:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_socket_on : R.drawable.icon_dev_socket_off;
                break;
            // Uses the same socket icon pair as SOCKET.
            case SOCKET_PANEL:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_socket_on : R.drawable.icon_dev_socket_off;
                break;
            case COLOR_LED:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_color_led_on : R.drawable.icon_dev_color_led_off;
                break;
            case INFRARED_CONTROLED_TV:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_tv_on : R.drawable.icon_dev_tv_off;
                break;
            case AIR_CONDITIONER:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_ac_on : R.drawable.icon_dev_ac_off;
                break;
            case DIMMING_LED:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_dimming_led_on : R.drawable.icon_dev_dimming_led_off;
                break;
            case TEMPADJUSTING_LED:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_temp_led_on : R.drawable.icon_dev_temp_led_off;
                break;
            case WISE_CURTAIN:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_wise_curtain_on : R.drawable.icon_dev_wise_curtain_off;
                break;
            case TOUCH_SWITCH:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_touch_switch_on
                        : R.drawable.icon_dev_touch_switch_off;
                break;
            case WISE_PANEL:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_wise_panel_on : R.drawable.icon_dev_wise_panel_off;
                break;
            // This case ignores status and always returns the door-lock on icon.
            case SMART_LOCK:

                DumbDevice.SwitchStatus st = DumbDevice.SwitchStatus.ON;
                icon = R.drawable.icon_dev_door_lock_on;
                break;
            // All three speaker types share one icon pair.
            case SPEAKER:
            case HUB_SPEAKER:
            case HUB_VO_SPEAKER:

                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_speaker_on
                        : R.drawable.icon_dev_speaker_off;
                break;
            case HUB_CAMERA:

                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_camera_on : R.drawable.icon_dev_camera_off;
                break;
            // Shares the TV icon pair with INFRARED_CONTROLED_TV.
            case WISE_TV:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_tv_on
                        : R.drawable.icon_dev_tv_off;
                break;
            case AIR_CLEANER:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_air_cleaner_on : R.drawable.icon_dev_air_cleaner_off;
                break;
            case WINDOW_SLIDING:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_window_sliding_on : R.drawable.icon_dev_window_sliding_off;
                break;
            // Both sensor-switch types share one icon pair.
            case SENSOR_SWITCH_POWER://火牛(普通版)
            case SENSOR_SWITCH_LOWPOWER://微臣
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_sensor_switch_on : R.drawable.icon_dev_sensor_switch_off;
                break;
            case SUPER_KEY_1:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_superkey_1_on : R.drawable.icon_dev_superkey_1_off;
                break;
            case SUPER_KEY_2:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_superkey_2_on : R.drawable.icon_dev_superkey_2_off;
                break;
            case SCENE_PANEL://多功能开关（智能场景面板）
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_scene_on : R.drawable.icon_dev_scene_off;
                break;
            case SUPER_KEY_3:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_superkey_3_on : R.drawable.icon_dev_superkey_3_off;
                break;
            case SUPER_KEY_5:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_superkey_5_on : R.drawable.icon_dev_superkey_5_off;
                break;
            case SUPER_KEY_9:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_superkey_9_on : R.drawable.icon_dev_superkey_9_off;
                break;
            // Both universal types reuse the unknown icon pair, as ELECTRICITY_SOCKET does.
            case UNIVERSAL_LOWPOWER_DEVICE:
            case UNIVERSAL_POWER_DEVICE:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_unknown_on : R.drawable.icon_dev_unknown_off;
                break;
            // REMOTE_CONTROL and CONSTANT_TEMP_HUM share the remote-control icon pair.
            case REMOTE_CONTROL:
            case CONSTANT_TEMP_HUM:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_remote_control_on : R.drawable.icon_dev_remote_control_off;
                break;

            case BODY_SENSOR:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_body_sensor_on : R.drawable.icon_dev_body_sensor_off;
                break;
            case BLOOD_PRESSURE_MONITOR:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_blood_pressure_on : R.drawable.icon_dev_blood_pressure_off;
                break;
            case HEALTH_SCALE:
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_health_scale_on : R.drawable.icon_dev_health_scale_off;
                break;
            case EAR_THERMOMETER://耳温
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_ear_thermometer_on : R.drawable.icon_dev_ear_thermometer_off;
                break;
            // Shares the camera icon pair with HUB_CAMERA.
            case CAMERA: //摄像头
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_camera_on : R.drawable.icon_dev_camera_off;
                break;
            case GESTURE_PANEL://火牛（新版） 手势
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_gesture_panel_on : R.drawable.icon_dev_gesture_panel_off;
                break;
            case DISTANCE_SENSOR: //火牛（定制） 红外人体，原型：Infrared Distance Sensor
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_distance_sensor_on : R.drawable.icon_dev_distance_sensor_off;
                break;
            case GAS_SENSOR://电池 燃气 w
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_gas_sensor_on : R.drawable.icon_dev_gas_sensor_off;
                break;
            case SMOKE_SENSOR ://电池 烟感 w
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_smoke_sensor_on : R.drawable.icon_dev_smoke_sensor_off;
                break;
            case DOOR_SENSOR ://电池 门窗 w
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_door_sensor_on : R.drawable.icon_dev_door_sensor_off;
                break;
            // Both remote-control types share one icon pair.
            case SUPER_REMOTE_CONTROL:
            case SMART_REMOTE_CONTROL://超级遥控器( 电池 )
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_smart_remote_control_on : R.drawable.icon_dev_smart_remote_control_off;
                break;

            case TRANSIT://转发器
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_transit_on
                        : R.drawable.icon_dev_transit_off;
                break;
            case GLUCOSE_METER:// 血糖仪
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_glucometer_on
                        : R.drawable.icon_dev_glucometer_off;
                break;
            case OTT_BOX://机顶盒
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_ott_box_on
                        : R.drawable.icon_dev_ott_box_off;
                break;

            case HUB_ROUTER: //无线路由器
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_wxlyq_on
                        : R.drawable.icon_dev_wxlyq_off;
                break;
            // Status is ignored; this type always gets its on icon.
            case SWEEP_ROBOT://扫地机
                icon = R.drawable.icon_dev_sweep_on;
                break;
            // Reuses the WISE_PANEL icon pair.
            case INFRARED_Wireless_Switch_Panel ://红外无线开关面板
                icon = (status == DumbDevice.SwitchStatus.ON) ? R.drawable.icon_dev_wise_panel_on : R.drawable.icon_dev_wise_panel_off;
                break;
            // Gets a single icon with no on/off variant.
            case DUMB_DEVICE_TYPE_ACTION_SECURITY:
                icon = R.drawable.icon_dev_security;
                break;
        }

        return icon;
    }

}
