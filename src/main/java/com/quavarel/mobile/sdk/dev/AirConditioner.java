/*
 * Models an infrared-controlled air conditioner whose mode, wind speed and temperature start from
 * saved preferences. Power and adjust calls pass the wanted state to sendCommand. On a background
 * thread it encodes that state as "mode,temperature,speed,direction" and commits it through the
 * hub. The local fields change only after a successful reply. A null callback to a setter instead
 * writes the field directly and sends nothing. For voice commands it adds the device address, plus
 * ckey 0 for open and close.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.data.DataVersionPrefs;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

public class AirConditioner extends InfraredControlledDevice {
    private static final long serialVersionUID = 1L;

    public enum RunningMode {
        COLD(1), DEHUMIDITY(2), WIND(3), HEAT(4);

        private final int value;

        private RunningMode(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        @Override
        public String toString() {
            switch (this) {
                case COLD:
                    return ResourceHelper.getString2(R.string.cy_ac_cold_mode);
                case DEHUMIDITY:
                    return ResourceHelper.getString2(R.string.cy_ac_dehumidify_mode);
                case WIND:
                    return ResourceHelper.getString2(R.string.cy_ac_wind_mode);
                case HEAT:
                    return ResourceHelper.getString2(R.string.cy_ac_heat_mode);
            }
            return null;
        }

        /**
         * Input is clamped to 1..4 first, so create(0) gives COLD and create(9) gives HEAT.
         */
        public static RunningMode create(int i) {
            i = Checks.clamp(i, 1, 4);
            for (RunningMode runningMode : RunningMode.values()) {
                if (runningMode.toInt() == i) {
                    return runningMode;
                }
            }
            return RunningMode.COLD;
        }
    }

    public enum WindSpeed {
        WIND_SPEED_0(0), WIND_SPEED_1(1), WIND_SPEED_2(2), WIND_SPEED_3(3), WIND_SPEED_4(4);

        private final int value;

        private WindSpeed(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * The clamp stops at 3, so create never yields WIND_SPEED_4: create(4) gives WIND_SPEED_3
         * and create(-1) gives WIND_SPEED_0.
         */
        public static WindSpeed create(int i) {
            i = Checks.clamp(i, 0, 3);
            for (WindSpeed speed : WindSpeed.values()) {
                if (speed.toInt() == i) {
                    return speed;
                }
            }
            return WindSpeed.WIND_SPEED_0;
        }
    }

    /**
     * Bounds that setTemperature applies before sending a temperature command.
     */
    public static final int TEMPERATURE_MIN = 16;
    public static final int TEMPERATURE_MAX = 30;

    private RunningMode runningMode;
    private int temperature;
    private WindSpeed windSpeed;

    // 扫风
    private int windDirection = 0;

    public AirConditioner() {
        this.setType(DeviceType.AIR_CONDITIONER);

        // Saved mode and speed pass through create and are clamped. The saved temperature is used
        // as is, with 26 given as the default argument.
        runningMode = RunningMode.create(DataVersionPrefs.getAcRunningMode(RunningMode.COLD.toInt()));
        windSpeed = WindSpeed.create(DataVersionPrefs.getAcWindSpeed(WindSpeed.WIND_SPEED_0.toInt()));
        temperature = DataVersionPrefs.getAcTemperature(26);
    }

    public RunningMode getRunningMode() {
        return runningMode;
    }

    public int getTemperature() {
        return temperature;
    }

    public WindSpeed getWindSpeed() {
        return windSpeed;
    }

    // 开机
    public void powerOn(StatusCallback callback) {
        // Power commands carry the current mode, temperature and speed, with key type 0.
        sendCommand(callback, "open", runningMode, temperature, windSpeed, 0);
    }

    // 关机
    public void powerOff(StatusCallback callback) {
        sendCommand(callback, "close", runningMode, temperature, windSpeed, 0);
    }

    // 设置温度
    public void setTemperature(int temperature, StatusCallback callback) {
        // With no callback the value is stored unclamped and no command is sent.
        if (callback == null) {
            this.temperature = temperature;
            return;
        }
        // For example, at 30 temperatureUp asks for 31, which clamps back to 30, so 30 is resent.
        temperature = Checks.clamp(temperature, TEMPERATURE_MIN, TEMPERATURE_MAX);
        sendCommand(callback, "adjust", runningMode, temperature, windSpeed, 2);
    }

    // 温度调高
    public void temperatureUp(StatusCallback callback) {
        // The step starts from the last confirmed temperature. Two taps before the first reply
        // both send the same value.
        setTemperature(temperature + 1, callback);
    }

    // 温度调低
    public void temperatureDown(StatusCallback callback) {
        setTemperature(temperature - 1, callback);
    }

    // 设置风速
    public void setWindSpeed(WindSpeed windSpeed, StatusCallback callback) {
        if (callback == null) {
            this.windSpeed = windSpeed;
            return;
        }
        // Key types used here: 1 for mode, 2 for temperature, 3 for wind speed.
        sendCommand(callback, "adjust", runningMode, temperature, windSpeed, 3);
    }

    // 调大风速
    public void windSpeedUp(StatusCallback callback) {
        // At WIND_SPEED_3 the level becomes 4, which create clamps back to 3. At 0, windSpeedDown
        // asks for -1 and stays at 0.
        int level = windSpeed.toInt();
        setWindSpeed(WindSpeed.create(++level), callback);
    }

    // 减少风速
    public void windSpeedDown(StatusCallback callback) {
        int level = windSpeed.toInt();
        setWindSpeed(WindSpeed.create(--level), callback);
    }

    // 调整运行模式
    public void setRunningMode(RunningMode runningMode, StatusCallback callback) {
        if (callback == null) {
            this.runningMode = runningMode;
            return;
        }
        sendCommand(callback, "adjust",
                runningMode, temperature, windSpeed, 1);
    }

    /**
     * The state to send comes in as parameters, not from the fields, so the fields can wait for
     * the hub to confirm it. windDirection is still read from the field.
     */
    private void sendCommand(final StatusCallback callback, final String cmdName,
                             final RunningMode runningMode, final int temperature, final WindSpeed windSpeed, final int ckeyType) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // onSuccess fires before the commit and marks the start, not the outcome.
                if (callback != null) {
                    callback.onSuccess();
                }
                // For example, COLD, 26 degrees, speed 1 and direction 0 encode as "1,26,1,0".
                String keyValue = runningMode.toInt()
                        + "," + temperature
                        + "," + windSpeed.toInt()
                        + "," + windDirection;
                String cmdTypeName = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(),
                        cmdTypeName, cmdName, keyValue, ckeyType, getAddr(), getId(), getProductCode());
                // Availability follows every return code, network errors included, and is set
                // before any callback runs.
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper
                                .getString2(R.string.cy_network_error));
                    }
                    return;
                }

                // Only past this check are the fields overwritten with the sent state. A failed
                // command leaves the last confirmed values in place.
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                // onSuccess
                AirConditioner.this.runningMode = runningMode;
                AirConditioner.this.temperature = temperature;
                AirConditioner.this.windSpeed = windSpeed;

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    @Override
    public JSONObject convertVoiceCmdToMultipleHubApiSendCmd(JSONObject cmdInfo) {
        try {
            cmdInfo.put("addr", getAddr());
            String cmd = cmdInfo.getString("cmd");

            switch (cmd) {
                case "open":
                case "close":
                    cmdInfo.put("ckey", 0);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmdInfo;
    }
}
