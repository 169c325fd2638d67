package com.velleza.smartrobot.activity;

import android.os.Bundle;

/**
 * Video monitor of the robots that {@link JiaYuanVideoMonitorActivity} does not serve (same call screen
 * and extras: userId, isMonitor, deviceTypeId); the variant's {@link VideoMonitorHandler} takes away the
 * robot-action controls these robots do not have.
 */
public class VideoMonitorActivity extends JiaYuanVideoMonitorActivity {

    private final ActivityHandler activityHelper = new VideoMonitorHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper.initViews();
    }
}
