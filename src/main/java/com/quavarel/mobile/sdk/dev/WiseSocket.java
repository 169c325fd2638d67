/*
 * Adds metering to a switchable device: an abstract socket that caches voltage, current, power and
 * energy readings alongside the ON/OFF status inherited from DumbDevice. queryStatus, open and
 * close each run one hub command (query, open or close) through DeviceControlBiz.commit on a
 * background thread and update availability from the return code. Each then reports through
 * StatusCallback: onSuccess first, then onError or onFinish. Within this class the readings change
 * only from a query response, and open and close set the status only after a successful call.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 智能插座
 *
 */
public abstract class WiseSocket extends DumbDevice {
    private static final long serialVersionUID = 1L;

    /**
     * 插座的输出电压
     */
    private double outputVoltage;
    /**
     * 插座的当前电流
     */
    private double current;
    /**
     * 插座的功率
     */
    private double power;
    /**
     * 插座的用电量
     */
    private double quantity;

    // getter
    public double getOutputVoltage() {
        return outputVoltage;
    }

    public double getCurrent() {
        return current;
    }

    public double getPower() {
        return power;
    }

    public double getQuantity() {
        return quantity;
    }


    // setter
    protected void setOutputVoltage(double outputVoltage) {
        // Setters are protected so that only this class and its subclasses change readings; others
        // read them through the getters.
        this.outputVoltage = outputVoltage;
    }

    protected void setCurrent(double current) {
        this.current = current;
    }

    protected void setPower(double power) {
        this.power = power;
    }

    protected void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // The command type name depends on both device type and product code, and the
                // request is addressed through the hub's ID with the socket's own addr and id.
                String cmdType = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), cmdType, "query",
                        "", getAddr(), getId(), getProductCode());
                // Availability follows the return code before any error check, so a failed call
                // can still change it.
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code,
                                ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }
                try {
                    JSONObject ret = (JSONObject) result.data;
                    // optDouble yields NaN for a missing or non-numeric field, so a reading can
                    // become NaN instead of failing the query.
                    outputVoltage = ret.optDouble("vol");
                    current = ret.optDouble("current");
                    power = ret.optDouble("power");
                    quantity = ret.optDouble("quantity");

                    // A missing status reads as 0 and therefore OFF. Any value other than 0 or 1
                    // forces OFF and marks the socket unavailable.
                    switch (ret.optInt("status")) {
                        case 0: {
                            setSwitchStatus(SwitchStatus.OFF);
                            break;
                        }
                        case 1: {
                            setSwitchStatus(SwitchStatus.ON);
                            break;
                        }
                        default: {
                            setSwitchStatus(SwitchStatus.OFF);
                            setAvailable(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // With opt getters this branch is reached mainly when data is not a
                        // JSONObject; it reports 600 with the device type's name and skips
                        // onFinish.
                        callback.onError(600,
                                "查询" + getType().getName() + "状态解析出错");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinish();
                }

            }
        });

    }

    public void open(final StatusCallback callback) {

        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                String type = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), type, "open", "",
                        getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code,
                                ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }


                // The status is set from the command that was sent, not read back from the device,
                // and only after success.
                setSwitchStatus(SwitchStatus.ON);

                if (callback != null) {
                    callback.onFinish();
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
                String type = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), type, "close", "",
                        getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code,
                                ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                // As with open, OFF is cached only after a successful close.
                setSwitchStatus(SwitchStatus.OFF);

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
