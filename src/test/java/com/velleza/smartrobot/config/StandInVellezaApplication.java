package com.velleza.smartrobot.config;

import android.content.Context;
import android.os.Bundle;

import com.quavarel.mobile.sdk.AppEnv;
import com.velleza.cloud.AccountArea;
import com.velleza.cloud.AttendanceArea;
import com.velleza.cloud.FeedbackArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.cloud.UseStatisticArea;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;

import java.io.IOException;

/**
 * The manifest's VellezaApplication with the robot cloud's ServerAddress setting pointed at the robot cloud
 * stand-in and the SDK's AppServer setting at the smart-home cloud stand-in; both are started once per run.
 * Each run of the application starts from the seeded accounts and binds.
 */
public class StandInVellezaApplication extends VellezaApplication {

    public static final RobotCloud cloud = new RobotCloud();
    public static final AccountArea accounts = new AccountArea();
    public static final FeedbackArea feedback = new FeedbackArea();
    private static boolean started;

    @Override
    public void onCreate() {
        synchronized (StandInVellezaApplication.class) {
            if (!started) {
                try {
                    cloud.add(new AttendanceArea());
                    cloud.add(accounts);
                    cloud.add(feedback);
                    cloud.add(new UseStatisticArea());
                    cloud.start();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                started = true;
            }
        }
        StandInELifeApplication.startCloud();
        accounts.seed();
        staticStore.clear();
        getSharedPreferences(AppEnv.AppEnvSP, Context.MODE_PRIVATE).edit()
                .putString("AppServer", StandInELifeApplication.cloud.getAddress()).commit();
        super.onCreate();
        VellezaConfig.saveConfig(VellezaConfig.Config.ServerAddress, cloud.getAddress());
    }

    /** The SDK's NotificationHelper looks sendCyNotification up on the application's own class: the manifest's one. */
    public static void sendCyNotification(Context context, String action, String title, String text, Bundle extras) {
        VellezaApplication.sendCyNotification(context, action, title, text, extras);
    }
}
