package com.quavarel.mobile.sdk.util;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.DumbDeviceBiz;
import com.quavarel.mobile.sdk.http.HttpResult;

import org.json.JSONObject;

/**
 * 设备命令: 设备类型对应的命令类型(cmd_type), 以及通过主机下发命令.
 * <p/>
 * 命令类型: 空调"air_c", 红外电视"tv", 红外扫地机器人"sweep_robot", 无线单火面板"switch_panel",
 * 音箱"music_box", 电视/OTT/STB盒子"video", 其他设备"general".
 */
public class DeviceCommands {

    /**
     * 设备的命令类型(cmd_type)
     * @param type        设备类型
     * @param productCode 产品分类代号(命令类型只由设备类型决定)
     */
    public static String typeName(DeviceType type, int productCode) {
        switch (type) {
            case AIR_CONDITIONER:
                return "air_c";
            case INFRARED_CONTROLED_TV:
                return "tv";
            case SWEEP_ROBOT:
                return "sweep_robot";
            case INFRARED_Wireless_Switch_Panel:
                return "switch_panel";
            case SPEAKER:
            case HUB_SPEAKER:
            case HUB_VO_SPEAKER:
                return "music_box";
            case WISE_TV:
            case OTT_BOX:
            case STB_BOX:
                return "video";
            default:
                return "general";
        }
    }

    /**
     * 下发场景动作的Json(dev_id, addr, product_code, cmd_type, cmd, cmd_content, ckey)描述的命令
     */
    public static HttpResult commitFromJson(String hubDeviceId, JSONObject action) {
        return DeviceControlBiz.commit(hubDeviceId, action.optString("cmd_type"), action.optString("cmd"),
                action.optString("cmd_content"), action.optInt("ckey"), action.optString("addr"),
                action.optString("dev_id"), action.optInt("product_code"));
    }

    /**
     * 使设备蜂鸣, 在后台执行: 开始时回调onSuccess, 完成时onFinish, 失败时onError
     */
    public static void beep(final DumbDevice device, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult result = DumbDeviceBiz.beep(device);
                device.setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }
}
