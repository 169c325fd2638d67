/*
 * Controls a white or ceiling LED through the shared LED light page. It accepts either device type
 * and pushes the device's brightness to the light view after each successful operation.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import com.quavarel.mobile.sdk.dev.CeilingLED;
import com.quavarel.mobile.sdk.dev.WhiteLED;

public class WhiteLEDControlFragment extends AbstractLEDLightControlFragment {
    @Override
    protected boolean isSupportedType() {
        return WhiteLED.class.isInstance(device) || CeilingLED.class.isInstance(device);
    }

    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        // The inherited light view is updated after the base class has handled the success.
        lightView.setLightBrightness(((WhiteLED) device).getBrightness());
    }

    @Override
    protected int getSupportFlags() {
        return 10;
    }
}
