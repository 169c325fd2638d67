/*
 * Models a colour LED whose red, green, blue and brightness channels are each limited to 1..255
 * and sent to the device through DeviceControlBiz.commit. Every remote operation (query, open,
 * close, adjust) runs on a background thread and calls onSuccess before the request. After the
 * request it calls onFinish on success, or onError with a code and message on failure. Local
 * fields change only after a successful reply, so they follow the last confirmed device state.
 * setRed, setGreen, setBlue, setBrightness with a callback, and applyMode, all route through
 * setColor and reuse the cached values for the channels they leave alone.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**彩灯
 * @ClassName: ColorLED
 */
public class ColorLED extends LEDLight {

    private static final long serialVersionUID = 1L;
    /**
     * Cached channel values. The setters clamp into 1..255, but setLedStatus stores the values the
     * device reports without clamping.
     */
    private int red;
    private int green;
    private int blue;
    private int brightness;


    /**
     * Sets the type here so that DeviceCommands.typeName gets the colour-LED type when it builds
     * each command.
     */
    public ColorLED(){
        super();
        setType(DeviceType.COLOR_LED);
    }


    /**
     * @return the red
     */
    public int getRed() {
        return red;
    }

    /**
     * @return the green
     */
    public int getGreen() {
        return green;
    }

    /**
     * @return the blue
     */
    public int getBlue() {
        return blue;
    }

    /**
     * @return the brightness
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * @param red the red to set
     */
    public void setRed(int red) {
        // Clamps into 1..255, so 0 is stored as 1 and 300 as 255. The same rule applies to the
        // other three setters.
        this.red = Checks.clamp(red, 0x01, 0xff);
    }

    /**
     * @param green the green to set
     */
    public void setGreen(int green) {
        this.green = Checks.clamp(green, 0x01, 0xff);
    }

    /**
     * @param blue the blue to set
     */
    public void setBlue(int blue) {
        this.blue = Checks.clamp(blue, 0x01, 0xff);
    }

    /**
     * @param brightness the brightness to set
     */
    public void setBrightness(int brightness) {
        this.brightness = Checks.clamp(brightness, 0x01, 0xff);
    }


    /* (non-Javadoc)
     * @see com.quavarel.mobile.sdk.dev.LEDLight#setLedStatus(org.json.JSONObject)
     */
    @Override
    public void setLedStatus(JSONObject result) throws JSONException {
        /* cmd_content:{"r":0,"g":0,"b":0,"w":0,"status":0}*/
        red = result.getInt("r");
        // r, g and b use getInt, so a missing key throws JSONException. Fields read before the
        // missing key have already been overwritten.
        green = result.getInt("g");
        blue = result.getInt("b");
        // The "w" key is optional: optInt gives 0 when it is absent.
        brightness = result.optInt("w");

        int status = result.getInt("status");

        // Any status other than 0 or 1 counts as off and marks the device unavailable. Statuses 0
        // and 1 leave availability unchanged.
        switch (status) {
            case 0:
                setSwitchStatus(SwitchStatus.OFF);
                break;
            case 1:
                setSwitchStatus(SwitchStatus.ON);
                break;
            default:
                setSwitchStatus(SwitchStatus.OFF);
                setAvailable(false);
        }
    }

    /**
     * Asks the device for its current colour and switch state and loads the reply into this object
     * through setLedStatus.
     */
    @Override
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // onSuccess fires before the request is sent. The real outcome is reported later
                // through onFinish or onError.
                if (null != callback) {
                    callback.onSuccess();
                }

                // The hub ID is read on the background thread at call time, not when the method is
                // invoked.
                String hubDeviceId = DeviceDataCenter.getHubDeviceId();

                String cmdType = DeviceCommands.typeName(getType(),getProductCode());
                String cmd = "query";

                String cmdContent = "";

                HttpResult result = DeviceControlBiz.commit(hubDeviceId, cmdType, cmd, cmdContent,getAddr(), getId(), getProductCode());

                // Availability is updated from the return code before branching, so network errors
                // and server errors both affect it.
                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (result.isSuccess()) {
                    try {
                        // A reply that is not a JSONObject or lacks the expected keys is caught
                        // here. The callback then gets code 600 and onFinish is not called.
                        JSONObject queryResult = (JSONObject) result.data;
                        setLedStatus(queryResult);
                    } catch (Exception e) {
                        if (null != callback) {
                            callback.onError(600, "查询LED彩灯状态解析出错");
                        }
                        return;
                    }

                    if (null != callback) {
                        callback.onFinish();
                    }
                } else {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                }
            }
        });
    }

    /**
     * Sends an "open" command with empty content and marks the light on only when the reply
     * succeeds.
     */
    public void open(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                String hubDeviceId = DeviceDataCenter.getHubDeviceId();

                String cmdType = DeviceCommands.typeName(getType(),getProductCode());
                String cmd = "open";

                String cmdContent = "";

                HttpResult result = DeviceControlBiz.commit(hubDeviceId, cmdType, cmd, cmdContent, getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (result.isSuccess()) {

                    // Switch state changes only after a successful reply. A failed request leaves
                    // the cached state as it was.
                    setSwitchStatus(SwitchStatus.ON);

                    if (null != callback) {
                        callback.onFinish();
                    }
                } else {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                }
            }
        });
    }

    /**
     * Sends a "close" command with empty content and marks the light off only when the reply
     * succeeds.
     */
    public void close(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                String hubDeviceId = DeviceDataCenter.getHubDeviceId();

                String cmdType = DeviceCommands.typeName(getType(),getProductCode());
                String cmd = "close";

                String cmdContent = "";

                HttpResult result = DeviceControlBiz.commit(hubDeviceId, cmdType, cmd, cmdContent, getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (result.isSuccess()) {

                    setSwitchStatus(SwitchStatus.OFF);

                    if (null != callback) {
                        callback.onFinish();
                    }
                } else {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                }
            }
        });
    }

    /**
     * 调整颜色亮度
     */
    public void setColor(int red, int green, int blue, int brightness, final StatusCallback callback) {
        // Inputs are clamped before sending, so setColor(0, 128, 300, 50) sends 1, 128, 255 and
        // 50.
        int realRed = Checks.clamp(red, 0x01, 0xff);
        int realGreen = Checks.clamp(green, 0x01, 0xff);
        int realBlue = Checks.clamp(blue, 0x01, 0xff);
        int realBrightness = Checks.clamp(brightness, 0x01, 0xff);

        // Final copies are captured by the background Runnable and reused after success to update
        // the cached fields.
        final int selectedRed = realRed;
        final int selectedGreen = realGreen;
        final int selectedBlue = realBlue;
        final int selectedBrightness = realBrightness;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                String hubDeviceId = DeviceDataCenter.getHubDeviceId();

                String cmdType = DeviceCommands.typeName(getType(),getProductCode());

                String cmd = "adjust";

                // The content is the four values joined by commas, so the example above becomes
                // "1,128,255,50".
                String cmdContent =  + selectedRed + "," + selectedGreen + "," + selectedBlue + "," + selectedBrightness;


                HttpResult result = DeviceControlBiz.commit(hubDeviceId, cmdType, cmd, cmdContent,getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (result.isSuccess()) {
                    // A successful adjust also counts as switching the light on. The setters clamp
                    // again, but the values are already in range, so they are unchanged.
                    setSwitchStatus(SwitchStatus.ON);
                    setRed(selectedRed);
                    setGreen(selectedGreen);
                    setBlue(selectedBlue);
                    setBrightness(selectedBrightness);

                    if (null != callback) {
                        callback.onFinish();
                    }
                } else {
                    if (null != callback) {
                        callback.onError(result.code, result.message);
                    }
                }
            }
        });
    }

    /**
     * Changes one channel and resends the other three from the cache. If setLedStatus stored an
     * out-of-range value, setColor clamps it before sending.
     */
    public void setRed(int red, final StatusCallback callback) {
        setColor(red, this.green, this.blue, this.brightness, callback);
    }

    public void setGreen(int green, final StatusCallback callback) {
        setColor(this.red, green, this.blue, this.brightness, callback);
    }

    public void setBlue(int blue, final StatusCallback callback) {
        setColor(this.red, this.green, blue, this.brightness, callback);
    }

    public void setBrightness(int brightness, final StatusCallback callback) {
        setColor(this.red, this.green, this.blue, brightness, callback);
    }

    /**
     * Passes 1 as the extra argument to the seven-argument addMode overload.
     */
    public void addMode(String name, int red, int green, int blue, int brightness, final StatusCallback cb) {
        addMode(name,red, green, blue, brightness, 1, cb);
    }

    /* (non-Javadoc)
     * @see com.quavarel.mobile.sdk.dev.LEDLight#applyMode(com.quavarel.mobile.sdk.bean.LEDMode, com.quavarel.mobile.sdk.callback.StatusCallback)
     */
    @Override
    public void applyMode(LEDMode mode, final StatusCallback callback) {
        // Applying a mode is a setColor call with the mode's four channel values, so the same
        // clamping and success-only update apply.
        setColor(mode.getRed(), mode.getGreen(), mode.getBlue(), mode.getBrightness(), callback);
    }
}
