/*
 * Controls a dimming LED through the hub device. Every command goes through
 * DeviceControlBiz.commit with the hub id, a type name from DeviceCommands, an action ("query",
 * "open", "close" or "adjust"), a value, and this device's address, id and product code. Each
 * command runs on a background thread and calls onSuccess first, then onError or onFinish. The
 * return code always updates availability, while the switch state and brightness change only on
 * success. Mode handling passes through to LEDLight, with only brightness applied.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调光灯设备
 */
public class DimmingLED extends LEDLight {

    private static final long serialVersionUID = 1L;

    /**
     * Last known brightness. It comes from the local setter, from the "w" field of a query reply,
     * or from a successful adjust command.
     */
    private int brightness;

    public DimmingLED() {
        setType(DeviceType.DIMMING_LED);
    }

    /**
     * 获取调光灯亮度
     *
     * @return 亮度(范围1-255)
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * 设置调光灯亮度
     *
     * @param brightness 亮度(范围1-255)
     */
    public void setBrightness(int brightness) {
        // Only changes the local value, with no command sent. The value is passed through
        // Checks.clamp with bounds 1 and 255.
        this.brightness = Checks.clamp(brightness, 1, 255);

    }

    @Override
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Call onSuccess
                if (callback != null) {
                    callback.onSuccess();
                }

                //Query device status
                String type = DeviceCommands.typeName(getType(), getProductCode());
                // A query sends an empty value. The reply data is expected to be a JSONObject
                // holding "w" and "status".
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "query", "", getAddr(), getId(), getProductCode());

                // Availability is set from the return code before the branches below, so even a
                // failed call updates it.
                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    // Network Error
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    // Query failed
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // A failed cast or a missing field in setLedStatus is reported as code 600. No
                    // onFinish follows, and the fields that were already set stay set.
                    try {
                        JSONObject jsonObject = (JSONObject) result.data;
                        setLedStatus(jsonObject);
                    } catch (Exception e) {
                        // Parse error
                        if (callback != null) {
                            callback.onError(600, "查询调光灯状态解析出错");
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    @Override
    public void setLedStatus(JSONObject curStatus) throws JSONException {
        // Brightness is stored as received, without clamping, and before "status" is read. So if
        // "status" is missing, the brightness is still updated.
        this.brightness = curStatus.getInt("w");

        // A status of 0 means OFF and 1 means ON. Any other value, such as 2, sets OFF and also
        // marks the device unavailable.
        switch (curStatus.getInt("status")) {
            case 0:
                setSwitchStatus(DumbDevice.SwitchStatus.OFF);
                break;
            case 1:
                setSwitchStatus(DumbDevice.SwitchStatus.ON);
                break;
            default:
                setSwitchStatus(DumbDevice.SwitchStatus.OFF);
                setAvailable(false);
                break;
        }
    }

    public void open(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Call onSuccess
                if (callback != null) {
                    callback.onSuccess();
                }

                // Call open command
                String type = DeviceCommands.typeName(getType(), getProductCode());
                // Open sends an empty value. On success the switch state is set to ON locally.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "open", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    // Network Error
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // Light on
                    setSwitchStatus(DumbDevice.SwitchStatus.ON);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    public void close(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Call onSuccess
                if (callback != null) {
                    callback.onSuccess();
                }

                // Call close command
                String type = DeviceCommands.typeName(getType(), getProductCode());
                // Close sends an empty value and sets OFF only after a successful reply.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "close", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    // Network error
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    // Close failed
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // 更新设备状态
                    setSwitchStatus(DumbDevice.SwitchStatus.OFF);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 设置调光灯亮度
     *
     * @param brightness 亮度(范围1-255)
     * @param callback   callback
     */
    public void setBrightness(final int brightness, final StatusCallback callback) {
        // Clamping happens on the calling thread, before the task is scheduled, so the value sent
        // and the value stored are the same.
        final int bright = Checks.clamp(brightness, 1, 255);
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Call onSuccess
                if (callback != null) {
                    callback.onSuccess();
                }

                // Call adjust command
                String type = DeviceCommands.typeName(getType(), getProductCode());
                // The brightness is sent as a decimal string; for example, 128 becomes "128".
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "adjust", String.valueOf(bright), getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    // Network error
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    // Adjust error
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // 更新本地设备状态
                    DimmingLED.this.brightness = bright;
                    // A successful adjust stores the new brightness and also marks the lamp ON.
                    setSwitchStatus(DumbDevice.SwitchStatus.ON);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });

    }

    public void addMode(String mode, int brightness, StatusCallback callback) {
        // Fills the four other numeric arguments of the inherited addMode with 1, so only
        // brightness varies.
        addMode(mode, 1, 1, 1, brightness, 1, callback);
    }

    @Override
    public void applyMode(LEDMode mode, StatusCallback callback) {
        // Only the mode's brightness is used. It is sent as an adjust command, with the callback
        // passed on.
        setBrightness(mode.getBrightness(), callback);
    }
}
