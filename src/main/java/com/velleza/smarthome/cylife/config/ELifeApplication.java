/*
 * Application subclass that initializes the SDK before prefixing the action names, because the
 * prefixing reads the package name through the SDK context; it logs out of the SDK when
 * terminated.
 */
package com.velleza.smarthome.cylife.config;

import android.app.Application;

import com.quavarel.mobile.sdk.SdkManager;

public class ELifeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkManager.init(this, 132);
        ActionNameInitializer.prefixActionNames();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SdkManager.logout();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
