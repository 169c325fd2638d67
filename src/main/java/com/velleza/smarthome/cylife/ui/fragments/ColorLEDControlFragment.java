/*
 * LED control screen for color LEDs: it accepts only ColorLED devices and, after each successful
 * operation, repaints the preview from the device's color and brightness.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;

import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.velleza.smarthome.cylife.util.DeviceUtils;

public class ColorLEDControlFragment extends AbstractLEDLightControlFragment {
    @Override
    protected boolean isSupportedType() {
        return ColorLED.class.isInstance(device);
    }

    @Override
    protected int getSupportFlags() {
        // 0x01 and 0x08 are always set; 0x02 is added only when DeviceUtils.isSupportedLed accepts
        // this device.
        return 0x01 | 0x08 | (DeviceUtils.isSupportedLed((LEDLight) device) ? 0x02 : 0x00);
    }

    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        ColorLED led = (ColorLED) device;
        // Color is applied only while powered on; brightness is updated in either state.
        if (powerOn)
            lightView.setLightColor(Color.argb(255, led.getRed(), led.getGreen(), led.getBlue()));
        lightView.setLightBrightness(led.getBrightness());
    }
}
