package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.R;

/**
 * Set-top box remote: the TV remote's keys (power, volume, channels, menu, arrows, numbers), sent with the
 * set-top box's appliance type and index.
 */
public class SettopboxControlActivity extends TvControlActivity {

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(getString(R.string.settopbox) + "(" + (device == null ? "null" : device.getName()) + ")");
    }
}
