package com.velleza.smarthome.cylife.ui.fragments;

import com.quavarel.mobile.sdk.dev.DimmingLED;

public class DimmingLEDControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isTargetDevice() {
        return DimmingLED.class.isInstance(device);
    }

    @Override
    protected int getLightTypeCode() {
        return 10;
    }
}
