package com.quavarel.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** The SDK session, from ELifeApplication's start to the home's devices, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class SdkSessionTest {

    private static final SmartHomeCloud cloud = StandInELifeApplication.cloud;

    static class Result implements StatusCallback {
        volatile boolean finished;
        volatile int code;
        volatile String error;

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            error = msg;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Result login(String password) {
        Result result = new Result();
        UserManager.login(SmartHomeCloud.MOBILE, password, result);
        await(() -> result.finished || result.error != null);
        return result;
    }

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void loginLoadsTheHomeDevicesAndPushesReachTheHandlers() throws Exception {
        Result result = login(SmartHomeCloud.PASSWORD);
        assertNull(result.error);
        assertTrue(UserManager.isLogined());
        assertEquals("100", DeviceDataCenter.getHubDeviceId());
        assertTrue(DeviceDataCenter.getHubDevice().isOnline());
        assertEquals("Light", DeviceDataCenter.getDumbDeviceById("201").getName());
        assertEquals("Socket", DeviceDataCenter.getDumbDeviceById("202").getName());

        assertTrue(cloud.awaitLogin(SmartHomeCloud.MOBILE, 10000));
        assertTrue(cloud.push(SmartHomeCloud.MOBILE, new JSONObject()
                .put("cmd_type", "dev.msg").put("cmd", "dev_status")
                .put("dev_id", "100").put("event_id", "push.devicedown")));
        await(() -> !DeviceDataCenter.getHubDevice().isOnline());
    }

    @Test
    public void wrongPasswordFailsWithTheSdkMessage() {
        Result result = login("654321");
        assertFalse(result.finished);
        assertEquals(ErrorMessages.PASSWORD_ERROR, result.code);
        assertEquals(ErrorMessages.getMessage(ErrorMessages.PASSWORD_ERROR), result.error);
        assertFalse(UserManager.isLogined());
    }

    @Test
    public void droppedConnectionIsReconnectedAndLoggedInAgain() {
        assertNull(login(SmartHomeCloud.PASSWORD).error);
        assertTrue(cloud.awaitLogin(SmartHomeCloud.MOBILE, 10000));

        cloud.dropConnections();
        assertTrue(cloud.awaitLogin(SmartHomeCloud.MOBILE, 15000));
    }
}
