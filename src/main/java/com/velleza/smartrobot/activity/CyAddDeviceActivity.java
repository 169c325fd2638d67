/*
 * Activity that runs the inherited handleNotificationIntent on creation and again for each later
 * intent delivered to it.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

public class CyAddDeviceActivity extends BaseCySmartHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotificationIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets getIntent return the new intent before the handler runs again.
        setIntent(intent);
        handleNotificationIntent();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
    }
}
