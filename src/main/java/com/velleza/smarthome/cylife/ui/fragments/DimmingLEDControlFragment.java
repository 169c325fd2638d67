/*
 * LED control page variant that accepts only DimmingLED devices and reports support flags 10 to
 * its base class.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import com.quavarel.mobile.sdk.dev.DimmingLED;

public class DimmingLEDControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isSupportedType() {
        return DimmingLED.class.isInstance(device);
    }

    @Override
    protected int getSupportFlags() {
        return 10;
    }
}
