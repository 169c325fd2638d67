/*
 * LED control page for color-temperature lights, built on AbstractLEDLightControlFragment. It
 * accepts TempAdjustingLED devices, reports its support flags, and after each successful operation
 * brings the temperature seek bar and the light preview in line with the device.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;
import com.velleza.smarthome.cylife.util.DeviceUtils;

/**
 * 彩色调温灯
 */
public class TempAdjustingLEDControlFragment extends AbstractLEDLightControlFragment {
    @Override
    protected boolean isSupportedType() {
        return TempAdjustingLED.class.isInstance(device);
    }

    @Override
    protected int getSupportFlags() {
        // Returns 14 (2|8|4) when DeviceUtils.isSupportedLed accepts the light, and 12 (8|4)
        // otherwise.
        return (DeviceUtils.isSupportedLed((LEDLight) device) ? 2 : 0) | 8 | 4;
    }

    private TempAdjustingLED tempLed;

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        tempLed = (TempAdjustingLED) device;
    }

    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        // The seek bar takes the raw byte value; the preview converts it to CCT and then to RGB,
        // and only while powerOn is set.
        colorTempSeekBar.setProgress(tempLed.getColorTemperature());
        if (powerOn) {
            lightView.setLightColor(TempAdjustingLED.colorTemperature2rgb(tempLed.convertColorTemperatureByteValueToCCT(tempLed.getColorTemperature())));
        }
        lightView.setLightBrightness(tempLed.getBrightness());
    }
}
