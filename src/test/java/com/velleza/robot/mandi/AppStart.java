package com.velleza.robot.mandi;

import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the manifest's Application against the smart-home cloud stand-in,
 * then the SDK session (login as the stand-in's user), printing the session's state and devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] error = new String[1];
        UserManager.login(SmartHomeCloud.MOBILE, SmartHomeCloud.PASSWORD, new StatusCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
                done.countDown();
            }

            @Override
            public void onFinish() {
                done.countDown();
            }
        });
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        System.out.println("== Smart-home session (cloud stand-in at " + StandInELifeApplication.cloud.getAddress() + ")");
        System.out.println("login: " + (error[0] == null ? "ok" : "failed: " + error[0]));
        System.out.println("logged in: " + UserManager.isLogined() + ", user " + UserManager.getCurrentUser().getMobile()
                + ", home " + UserManager.getCurrentUser().getHomeId());
        System.out.println("hub: " + DeviceDataCenter.getHubDeviceId()
                + (DeviceDataCenter.getHubDevice() != null && DeviceDataCenter.getHubDevice().isOnline() ? " (online)" : ""));
        for (Device device : DeviceDataCenter.getWiseDevices()) {
            System.out.println("wise device: " + device.getId() + " " + device.getName() + " " + device.getType());
        }
        for (Device device : DeviceDataCenter.getDumbDevices()) {
            System.out.println("device: " + device.getId() + " " + device.getName() + " " + device.getType());
        }
        SdkManager.logout();
    }
}
