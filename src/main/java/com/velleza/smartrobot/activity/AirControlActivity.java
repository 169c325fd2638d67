/*
 * Acts as an on-screen infrared remote for an air conditioner. Each tap maps the tapped view to a
 * button code and changes the matching field: power, mode, fan speed, swing, auto flag or
 * temperature. It then redraws the labels from those fields and sends all of them at once as one
 * int array. The fields are the state shown on screen, and nothing is displayed until the power
 * key sets powerOn to 1.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.velleza.smarthome.utils.InfraredTools;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

public class AirControlActivity extends BaseInfraredDeviceControlActivity {

    /**
     * Maps a view id to the button code that picks the branch in onKeyClick and is sent as the
     * third element of the command array.
     */
    private static final SparseArray<Integer> infraredButtonCodes= new SparseArray<Integer>();

    // 空调温度
    private byte temperature = 25;// 默认值
    // 空调模式
    private byte mode = 1;//默认自动
    // 风力
    private byte windSpeed = 1;//默认自动
    // 扫风模式
    private byte swingMode = 2;
    //0量手动 1自动 默认为1
    private byte autoFlag = 1;
    //00关机 01开机 默认是0
    private byte powerOn = 0;

    /**
     * The mode, fan and swing keys step forward through these arrays and wrap from the last entry
     * to the first. For example, windSpeed 4 is at index 3, the last slot, so the next press sets
     * it to 1. The temperature keys walk temperatureValues without wrapping, so the range is
     * clamped to 16..30.
     */
    private byte[] swingValues = {1, 2, 3};
    private byte[] modeValues = {1,2, 3, 4, 5};
    private byte[] temperatureValues = {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    private byte[] windValues = {1, 2, 3, 4};

    static {
        infraredButtonCodes.put(R.id.btn_air_auto, 5);
        infraredButtonCodes.put(R.id.btn_air_manual, 4);
        infraredButtonCodes.put(R.id.btn_air_mode, 2);
        infraredButtonCodes.put(R.id.btn_air_switch, 1);
        infraredButtonCodes.put(R.id.btn_air_temperature_add, 6);
        infraredButtonCodes.put(R.id.btn_air_temperature_reduce, 7);
        infraredButtonCodes.put(R.id.btn_air_wind, 3);
    }

    private TextView temperatureText;
    private TextView modeText;
    private TextView windText;
    private Button temperatureAddButton;
    private Button temperatureReduceButton;

    private String deviceCode;

    private InfraredDevice infraredDevice;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_air_control);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        temperatureText = ViewUtils.findView(this, R.id.temperature);
        temperatureAddButton = ViewUtils.findView(this, R.id.btn_air_temperature_add);
        temperatureReduceButton = ViewUtils.findView(this, R.id.btn_air_temperature_reduce);
        modeText = ViewUtils.findView(this, R.id.mode);
        windText = ViewUtils.findView(this, R.id.wind_apacity);
        isOn = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Any powerOn value other than 1 blanks all three labels and leaves the temperature buttons as
     * they were. Fan or mode values outside the switch cases keep the label's previous text.
     */
    private void refreshDisplay() {
        if (powerOn != (byte) 0x01) {//关
            temperatureText.setText("");
            modeText.setText("");
            windText.setText("");
        } else {//开
            // Temperature is shown and adjustable only in modes 2 and 5, labelled cooling and
            // heating. Every other mode blanks it and disables both keys.
            if (mode == 2 || mode == 5) {
                temperatureReduceButton.setEnabled(true);
                temperatureAddButton.setEnabled(true);
                temperatureText.setText(temperature + "℃");
            } else {
                temperatureReduceButton.setEnabled(false);
                temperatureAddButton.setEnabled(false);
                temperatureText.setText("");
            }
            switch (windSpeed) {
                case 1:
                    windText.setText(R.string.auto);
                    break;
                case 2:
                    windText.setText(R.string.low_speed);
                    break;
                case 3:
                    windText.setText(R.string.middle_speed);
                    break;
                case 4:
                    windText.setText(R.string.high_speed);
                    break;
            }
            switch (mode) {
                case 1:
                    modeText.setText(R.string.auto);
                    break;
                case 2:
                    modeText.setText(R.string.mode_refrigeration);
                    break;
                case 3:
                    modeText.setText(R.string.mode_dehumidify);
                    break;
                case 4:
                    modeText.setText(R.string.mode_air_delivery);
                    break;
                case 5:
                    modeText.setText(R.string.mode_heating);
                    break;
            }
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();

        toolbarTitle.setText("Air");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onKeyClick(View view) {
        // Without a serial number the press ends with a toast, before any state changes or any
        // command is sent.
        if (serialNumber == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_infrared_Device);
            return;
        }

        // Each view gets its own throttle object. A rapid repeat on that view returns here, before
        // any field changes.
        RequestThrottle requestThrottle = RequestThrottle.getOrCreate(view);
        if (requestThrottle.isRapidRepeat()) {
            return;
        }

        // Locked before sending. The same throttle object is handed to sendCommand along with the
        // array.
        requestThrottle.locked = true;
        int infraredButtonCode = infraredButtonCodes.get(view.getId());

        switch (infraredButtonCode) {

            // Flips autoFlag between 1 and 0.
            case 5:
                //空调自动
                autoFlag = (byte) (autoFlag == 1 ? 0 : 1);

                break;
            // Cycles swingMode 1, 2, 3, 1. From the default of 2, the first press gives 3.
            case 4:
                //摇摆
                for (int i = 0; i < swingValues.length; i++) {
                    if (swingMode == swingValues[i]) {
                        if (i < swingValues.length - 1) {
                            swingMode = swingValues[i + 1];
                        } else {
                            swingMode = swingValues[0];
                        }
                        break;
                    }
                }

                break;
            // From the default of 1, successive presses give 2, 3, 4, 5 and then 1 again.
            case 2:
                //模式
                for (int i = 0; i < modeValues.length; i++) {
                    if (mode == modeValues[i]) {
                        if (i < modeValues.length - 1) {
                            mode = modeValues[i + 1];
                        } else {
                            mode = modeValues[0];
                        }
                        break;
                    }
                }
                break;
            // Other keys still change their fields and send while powerOn is 0; only the labels
            // stay blank.
            case 1:
                //开关
                powerOn = (byte) (powerOn == 1 ? 0 : 1);
                break;
            case 3:
                //风力
                for (int i = 0; i < windValues.length; i++) {
                    if (windSpeed == windValues[i]) {
                        if (i < windValues.length - 1) {
                            windSpeed = windValues[i + 1];
                        } else {
                            windSpeed = windValues[0];
                        }
                        break;
                    }
                }
                break;
            // 25 sits at index 9, so one press makes it 26. At 30 (index 14) the inner check fails
            // and the value stays 30.
            case 6:
                for (int i = 0; i < temperatureValues.length; i++) {
                    if (temperature == temperatureValues[i]) {
                        if (i < temperatureValues.length - 1) {
                            temperature = temperatureValues[i + 1];
                        }
                        break;
                    }
                }

                break;
            case 7:
                // Searches from the end. At 16 (index 0) the value is left unchanged, and 17
                // becomes 16.
                for (int i = temperatureValues.length - 1; i >= 0; i--) {
                    if (temperature == temperatureValues[i]) {
                        if (i > 0) {
                            temperature = temperatureValues[i - 1];
                        }
                        break;
                    }
                }
                break;
        }
        // Redraws from the updated fields before the command goes out.
        refreshDisplay();
        // The order is device type id, device index, button code, then temperature, wind speed,
        // swing, auto flag, power and mode. Every field is sent on each press, not only the one
        // that changed.
        sendCommand(new int[]{
                InfraredTools.InfraredDeviceType.Arc.getId(),
                device.getIndex(),
                infraredButtonCode,
                temperature, windSpeed, swingMode, autoFlag, powerOn, mode
        }, requestThrottle);
    }
}
