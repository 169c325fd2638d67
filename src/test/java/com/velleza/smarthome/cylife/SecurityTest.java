package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.cloud.SecurityArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityDevHistoryFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Home security from the home page's security button: arming, the sensors and locks, an alarm the hub raises,
 * a sensor's trigger history and clearing its alarm, and the lock's alarm records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class SecurityTest {

    private final SmartHomeCloud cloud = StandInELifeApplication.cloud;
    private SmartHomeActivity activity;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void armAlarmHistoryAndClear() throws Exception {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && page().getView().findViewById(R.id.btn_security) != null);
        page().getView().findViewById(R.id.btn_security).performClick();
        Screens.await(() -> page() instanceof SecurityListFragment
                && Screens.texts(page().getView()).contains("Front door sensor"));
        String shown = Screens.texts(page().getView());
        assertTrue(shown.contains("Kitchen smoke sensor") && shown.contains("Door lock"));

        SwitchCompat armed = page().getView().findViewById(R.id.switch_security);
        assertFalse(armed.isChecked());
        armed.performClick();
        Screens.await(() -> SecurityArea.isArmed(cloud) && SecurityMgr.isSecurityOpen());

        // the hub reports the door sensor: an alarm pushed to the page
        assertTrue(cloud.awaitLogin(SmartHomeCloud.MODULE_ACCOUNT, 20000));
        SecurityArea.reportTriggered(cloud, "260");
        RecyclerView sensors = page().getView().findViewById(R.id.rv_induction_dev_list);
        Screens.await(() -> alarming(sensors, "260"));

        sensors.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.await(() -> page() instanceof SecurityDevHistoryFragment
                && ((RecyclerView) page().getView().findViewById(R.id.rv_records)).getAdapter().getItemCount() == 1);
        View clear = page().getView().findViewById(R.id.btn_cancel_alarm);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        Screens.await(() -> clear.getVisibility() == View.GONE && !SecurityArea.isAlarming(cloud, "260"));
        back();

        // the lock's alarm records
        RecyclerView locks = page().getView().findViewById(R.id.rv_door_lock_dev_list);
        locks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.await(() -> page() instanceof SecurityDevHistoryFragment
                && Screens.texts(page().getView()).contains("Pry alarm"));
        back();

        armed.performClick();
        Screens.await(() -> !SecurityArea.isArmed(cloud) && !SecurityMgr.isSecurityOpen());
    }

    private static boolean alarming(RecyclerView list, String devId) {
        List<?> infos = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (Object info : infos) {
            if (((SecurityDevInfo) info).getDevId().equals(devId)) {
                return ((SecurityDevInfo) info).isAlarm();
            }
        }
        return false;
    }

    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
