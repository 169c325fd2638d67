package com.velleza.smarthome.cylife.config;

import android.content.Context;

import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.AppEnv;

import java.io.IOException;

/**
 * The manifest's ELifeApplication with the SDK's AppServer setting pointed at the smart-home cloud
 * stand-in, which is started once per run.
 */
public class StandInELifeApplication extends ELifeApplication {

    public static final SmartHomeCloud cloud = new SmartHomeCloud();
    private static boolean started;

    /** Starts the cloud stand-in unless it runs already. */
    public static synchronized void startCloud() {
        if (!started) {
            try {
                cloud.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            started = true;
        }
    }

    @Override
    public void onCreate() {
        startCloud();
        getSharedPreferences(AppEnv.AppEnvSP, Context.MODE_PRIVATE).edit()
                .putString("AppServer", cloud.getAddress()).commit();
        super.onCreate();
        // the module's provider (the preferences' default): a robot-app test before may have chosen another
        AppEnv.setProductProvider(3);
    }
}
