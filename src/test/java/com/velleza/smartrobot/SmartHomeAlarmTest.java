package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.quavarel.cloud.SecurityArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;
import com.velleza.smartrobot.activity.CyHomeSecurityActivity;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.fragment.BaseDialogFragment;
import com.velleza.smartrobot.fragment.SelectSmarthomeProviderDialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart home's alarms in the robot app: an armed sensor's alarm is posted as a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class SmartHomeAlarmTest {

    @Test
    public void alarmIsNotified() throws Exception {
        MainActivity main = LoginTest.logIn();
        BaseDialogFragment.show(main, SelectSmarthomeProviderDialogFragment.class, null);
        Screens.await(() -> dialog(main, "SelectSmarthomeProviderDialogFragment") != null);
        ListView providers = dialog(main, "SelectSmarthomeProviderDialogFragment").getView().findViewById(R.id.mSmartHomeSolutionList);
        providers.performItemClick(providers.getChildAt(0), 0, 0);
        dialog(main, "SelectSmarthomeProviderDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        CySmartHomeActivity home = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the log-in waits 300 ms
        Screens.await(() -> current(home) instanceof MainFragment && current(home).getView() != null);
        current(home).getView().findViewById(R.id.btn_security).performClick();
        CyHomeSecurityActivity security = Screens.next(home);
        Screens.await(() -> current(security) instanceof SecurityListFragment && current(security).getView() != null
                && Screens.texts(current(security).getView()).contains("Kitchen smoke sensor"));
        SwitchCompat armed = current(security).getView().findViewById(R.id.switch_security);
        armed.performClick();
        SmartHomeCloud cloud = StandInELifeApplication.cloud;
        Screens.await(() -> SecurityArea.isArmed(cloud) && SecurityMgr.isSecurityOpen());

        assertTrue(cloud.awaitLogin(SmartHomeCloud.MOBILE, 20000));
        SecurityArea.reportTriggered(cloud, "261");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.await(() -> shadowOf(manager).size() == 1);
        Notification alarm = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Kitchen smoke sensor", alarm.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(CyHomeSecurityActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("com.quavarel.mobile.Action_Security_Message", opens.getAction());
        // the notification's tap opens the security list
        CyHomeSecurityActivity tapped = Robolectric.buildActivity(CyHomeSecurityActivity.class, opens).setup().get();
        Screens.await(() -> current(tapped) instanceof SecurityListFragment && current(tapped).getView() != null
                && Screens.texts(current(tapped).getView()).contains("Kitchen smoke sensor"));

        armed.performClick();
        Screens.await(() -> !SecurityArea.isArmed(cloud) && !SecurityMgr.isSecurityOpen());
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment current(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
