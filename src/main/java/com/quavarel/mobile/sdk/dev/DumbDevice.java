/*
 * Models a simple switchable device whose state is held in plain fields and refreshed or changed
 * through network calls run on a background thread. queryStatus asks the hub for the device's
 * status and maps the numeric reply onto SwitchStatus and the availability flag. setName and
 * setLocation both go through setDeviceInfo, which sends name and location together and updates
 * local fields only after the server accepts them. Every network path first passes the reply code
 * to setAvailableByRetCode, then reports through the StatusCallback on the background thread:
 * onSuccess at the start, then either onError or onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceAnnotation;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

@DeviceAnnotation
public class DumbDevice extends Device {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as OFF, so the device reports OFF until a query succeeds with status 1.
     */
    private SwitchStatus switchStatus = SwitchStatus.OFF;
    private boolean isAvailable;
    private boolean supportTransit;
    private boolean isLowerPower;
    private double chipVoltage;
    /**
     * Boxed, so it reads as null until setBatteryPercentage is first called.
     */
    private Integer batteryPercentage;
    private int signalStrength;
    private String ctl_type;
    private String dev_desc;
    private String center_control_id;
    private String sample_type;
    private String sample_interval;
    private String dev_pic_url;
    public String dev_id_str;

    public void setCtl_type(String ctl_type) {
        this.ctl_type = ctl_type;
    }

    public String getCtl_type() {
        return this.ctl_type;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public SwitchStatus getSwitchStatus() {
        return switchStatus;
    }

    public boolean isSupportTransit() {
        return supportTransit;
    }

    public boolean isLowerPower() {
        return isLowerPower;
    }

    public double getChipVoltage() {
        return chipVoltage;
    }

    public Integer getBatteryPercentage() {
        return batteryPercentage;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setSwitchStatus(SwitchStatus switchStatus) {
        this.switchStatus = switchStatus;
    }

    protected void setSupportTransit(boolean supportTransit) {
        this.supportTransit = supportTransit;
    }

    protected void setLowerPower(boolean isLowerPower) {
        this.isLowerPower = isLowerPower;
    }

    public void setChipVoltage(double chipVoltage) {
        this.chipVoltage = chipVoltage;
    }

    public void setBatteryPercentage(int percentage) {
        this.batteryPercentage = percentage;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Every network reply code in this class passes through here, so availability reflects the
     * last call's outcome, failed calls included; only codes that ErrorMessages.isUnavailable
     * accepts clear the flag.
     */
    public void setAvailableByRetCode(int retCode) {
        if (ErrorMessages.isUnavailable(retCode)) {
            isAvailable = false;
        } else {
            isAvailable = true;
        }
    }

    public String getDev_desc() {
        return dev_desc;
    }

    public void setDev_desc(String dev_desc) {
        this.dev_desc = dev_desc;
    }

    public String getCenter_control_id() {
        return center_control_id;
    }

    public void setCenter_control_id(String center_control_id) {
        this.center_control_id = center_control_id;
    }

    public String getSample_type() {
        return sample_type;
    }

    public void setSample_type(String sample_type) {
        this.sample_type = sample_type;
    }

    public String getSample_interval() {
        return sample_interval;
    }

    public void setSample_interval(String sample_interval) {
        this.sample_interval = sample_interval;
    }

    public String getDev_pic_url() {
        return dev_pic_url;
    }

    public void setDev_pic_url(String dev_pic_url) {
        this.dev_pic_url = dev_pic_url;
    }

    @DeviceAnnotation
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // onSuccess fires before the request is sent, acting as a start signal rather than
                // a result; the outcome comes later as onError or onFinish.
                if (null != callback) {
                    callback.onSuccess();
                }
                // The command category is derived from type and product code, and the hub id is
                // read from DeviceDataCenter at the moment the query runs.
                String categroyName = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), categroyName, "query", "", getAddr(), getId(), getProductCode());
                // Runs before the outcome branches, so a network error or a rejected reply still
                // updates isAvailable.
                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    try {
                        JSONObject obj = (JSONObject) result.data;
                        // A missing status field yields -1. Traced through the switch: 1 gives ON;
                        // 0 or -1 give OFF and leave availability as the reply code set it; any
                        // other value, such as 2, gives OFF and also marks the device unavailable.
                        int status = obj.optInt("status", -1);
                        switch (status) {
                            case 0:
                                setSwitchStatus(SwitchStatus.OFF);
                                break;
                            case 1:
                                setSwitchStatus(SwitchStatus.ON);
                                break;
                            case -1:
                                setSwitchStatus(SwitchStatus.OFF);
                                break;
                            default:
                                setSwitchStatus(SwitchStatus.OFF);
                                setAvailable(false);
                                break;
                        }
                    } catch (Exception e) {
                        // Reached when data is not a JSONObject, or is null so that optInt throws;
                        // the early return means onFinish is not called on this path.
                        if (null != callback) {
                            callback.onError(600, "查询LED灯状态解析出错");
                        }
                        return;
                    }
                    if (null != callback) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Shared by setName and setLocation, so both values are always sent together, with the
     * unchanged one taken from the current state.
     */
    private void setDeviceInfo(final String newName, final Location newLocation, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                HttpResult result = DumbDeviceBiz.modDumbDevice(DumbDevice.this, newName, newLocation.toString());
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // Local fields change only after the server accepts the edit, so a failed call
                    // leaves the name and location as they were; these are the one-argument
                    // overloads, not the callback versions below.
                    setLocation(newLocation);
                    setName(newName);
                    if (null != callback) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    @Override
    public void setName(String newName, StatusCallback callback) {
        setDeviceInfo(newName, getLocation(), callback);
    }

    @Override
    public void setLocation(Location location, StatusCallback callback) {
        setDeviceInfo(getName(), location, callback);
    }

    /**
     * Returns the given command object as is, with no conversion.
     */
    public JSONObject convertVoiceCmdToMultipleHubApiSendCmd(JSONObject cmd) {
        return cmd;
    }

    public boolean isDeviceStatusDependSwitchStatus() {
        return true;
    }

    public boolean isTheDevShouldShowBatteryPercentage() {
        return false;
    }

    public enum SwitchStatus {
        UNKNOWN(-1),
        OFF(0),
        ON(1);

        private int value;

        private SwitchStatus(int value) {
            this.value = value;
        }

        /**
         * A value with no matching constant falls back to OFF rather than UNKNOWN: get(-1) returns
         * UNKNOWN, but get(5) returns OFF.
         */
        public static SwitchStatus get(int value) {
            for (SwitchStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return OFF;
        }

        @Override
        public String toString() {
            // UNKNOWN has no case in the switch, so its text is null.
            String result = null;
            switch (this) {
                case ON:
                    result = ResourceHelper.getString2(R.string.cy_open);
                    break;
                case OFF:
                    result = ResourceHelper.getString2(R.string.cy_close);
                    break;
            }
            return result;
        }
    }
}
