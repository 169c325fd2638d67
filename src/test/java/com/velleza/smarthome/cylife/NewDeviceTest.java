package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.quavarel.cloud.HubArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.NewDeviceFoundMsgListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A device the hub finds, pushed to the home page, added from the new devices page in the chosen room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class NewDeviceTest {

    private final SmartHomeCloud cloud = StandInELifeApplication.cloud;
    private SmartHomeActivity activity;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void acceptAFoundDevice() throws Exception {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && DeviceMgr.getHubDevice() != null);
        assertTrue(cloud.awaitLogin(SmartHomeCloud.MODULE_ACCOUNT, 20000));
        boolean[] found = new boolean[1];
        DeviceMgr.addOnNewDevFoundListener(msg -> found[0] = true);
        HubArea.reportFound(cloud, "00124b0001a1b401", 37, 3701, "Window sensor");

        // the home page keeps the found device (its listener posts it to the main thread) before the button is tapped
        Screens.await(() -> found[0]);
        shadowOf(Looper.getMainLooper()).idle();
        page().getView().findViewById(R.id.btn_add_new_device).performClick();
        Screens.await(() -> page() instanceof NewDeviceFoundMsgListFragment
                && Screens.texts(page().getView()).contains("Window sensor"));
        RecyclerView list = (RecyclerView) page().getView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rooms = (ListView) shadowOf(dialog).getView();
        rooms.performItemClick(rooms.getChildAt(6), 6, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> ShadowToast.showedToast("Operation succeeded"));
        assertEquals("书房", HubArea.deviceLocation(cloud, "00124b0001a1b401"));
        assertTrue(Screens.texts(page().getView()).contains(activity.getString(R.string.cy_no_new_device)));
        boolean added = false;
        for (Device device : DeviceMgr.getDevices()) {
            added |= device.getName().equals("Window sensor") && device.getLocation() == Device.Location.STUDY;
        }
        assertTrue(added);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
