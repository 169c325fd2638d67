/*
 * Controls a white LED by sending open, close, adjust and query commands through
 * DeviceControlBiz.commit, addressed with the hub id from DeviceDataCenter and the light's
 * type-based command name, address, id and product code. Each command runs on a background thread
 * and calls onSuccess before the request is sent. It then updates availability from the return
 * code and ends in onFinish or onError. Local brightness and switch status change only after a
 * successful response, or when a query reply is parsed by setLedStatus.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白光灯
 */
public class WhiteLED extends LEDLight {

    private static final long serialVersionUID = 1L;
    /**
     * Defaults to 0 until set; the setters clamp to 1–255, but setLedStatus stores the
     * device-reported value unchanged.
     */
    private int brightness; //亮度，1至255

    public WhiteLED() {
        setType(DeviceType.WHITE_LED);
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * 设置亮度
     * @param brightness 亮度值，1至255
     */
    public void setBrightness(int brightness) {
        // Changes only the cached value and sends nothing to the device; out-of-range input is
        // clamped, so 0 becomes 1 and 300 becomes 255.
        this.brightness = Checks.clamp(brightness, 1, 255);
    }

    public void open(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // onSuccess is called before the command is sent, so it does not mean the
                    // light is on; the result comes later through onFinish or onError.
                    callback.onSuccess();
                }

                String cmdType = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult res = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType,
                        "open", "", getAddr(), getId(), getProductCode());
                // Availability is updated from every return code, including network errors, before
                // the outcome is reported.
                setAvailableByRetCode(res.code);
                if (res.isNetworkError()) {
                    if (callback != null) {
                        // Network failures get a localized message instead of the server text.
                        callback.onError(res.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (res.isSuccess()) {
                    // The cached switch status is set only after the hub accepts the command.
                    setSwitchStatus(SwitchStatus.ON);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }else{
                    if (callback != null) {
                        callback.onError(res.code,res.message);
                    }
                }
            }
        });
    }

    public void close(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                String cmdType = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult res = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType,
                        "close", "", getAddr(), getId(), getProductCode());
                setAvailableByRetCode(res.code);
                if (res.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(res.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (res.isSuccess()) {
                    // Mirrors open, but records OFF on success.
                    setSwitchStatus(SwitchStatus.OFF);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }else{
                    if (callback != null) {
                        callback.onError(res.code,res.message);
                    }
                }
            }
        });
    }

    /**
     * 设置亮度
     * @param brightness 亮度值，1至255
     * @param callback 设置状态回调
     */
    public void setBrightness(int brightness, final StatusCallback callback) {
        // Clamped on the caller's thread so the background task sends and stores the same value;
        // for example, 400 is sent as "255".
        final int fbrightness = Checks.clamp(brightness, 1, 255);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                String cmdType = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult res = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType,
                        "adjust", String.valueOf(fbrightness), getAddr(), getId(), getProductCode());
                setAvailableByRetCode(res.code);
                if (res.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(res.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (res.isSuccess()) {
                    // The cache takes the new value only on success, so a failed adjust leaves the
                    // previous brightness.
                    WhiteLED.this.brightness = fbrightness;
                    if (callback != null) {
                        callback.onFinish();
                    }
                }else{
                    if (callback != null) {
                        callback.onError(res.code,res.message);
                    }
                }
            }
        });
    }

    public void addMode(String name, int brightness, StatusCallback callback) {
        // Delegates to the general addMode, filling every other parameter with 1 and passing only
        // name and brightness through.
        addMode(name, 1, 1, 1, brightness, 1, callback);
    }

    @Override
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                String cmdType = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult res = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType,
                        "query", "", getAddr(), getId(), getProductCode());
                setAvailableByRetCode(res.code);
                if (res.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(res.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (res.isSuccess()) {
                    try {
                        // Any failure here, whether the data is not a JSONObject, is null or lacks
                        // a key, is reported as code 600 and skips onFinish.
                        JSONObject jsonstatus = (JSONObject) res.data;
                        setLedStatus(jsonstatus);

                    } catch (Exception e) {
                        if (null != callback) {
                            callback.onError(600, "查询LED灯状态解析出错");
                        }
                        return;
                    }

                    if (null != callback) {
                        callback.onFinish();
                    }

                }else{
                    if (callback != null) {
                        callback.onError(res.code,res.message);
                    }
                }
            }
        });
    }

    @Override
    public void setLedStatus(JSONObject status) throws JSONException {
        // Brightness is assigned before status is read, so a reply missing "status" still updates
        // brightness before the JSONException propagates.
        brightness = status.getInt("w");
        int switchStatus = status.getInt("status");
        switch (switchStatus) {
            case 0:
                setSwitchStatus(SwitchStatus.OFF);
                break;

            case 1:
                setSwitchStatus(SwitchStatus.ON);
                break;

            // Any status other than 0 or 1, such as 2, is treated as off and also marks the device
            // unavailable.
            default:
                setSwitchStatus(SwitchStatus.OFF);
                setAvailable(false);
                break;
        }
    }

    @Override
    public void applyMode(LEDMode lm, StatusCallback cb) {
        // Only the mode's brightness is applied, via the asynchronous adjust command.
        setBrightness(lm.getBrightness(), cb);
    }
}
