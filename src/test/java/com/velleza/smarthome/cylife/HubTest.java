package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavarel.cloud.HubArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.SdkManager;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.TestActivity;
import com.velleza.smarthome.cylife.ui.fragments.BindHubDeviceGuideUIFragment;
import com.velleza.smarthome.cylife.ui.fragments.HubRegisterFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartHostListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;

/**
 * Adding a router hub from the home page's add-host button: its guide, then the LAN discovery (the box answers on
 * the loopback) and the home bound to the box found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class HubTest {

    private final SmartHomeCloud cloud = StandInELifeApplication.cloud;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void addARouterHubFoundInTheLan() throws Exception {
        // the phone on the home's Wi-Fi (here the loopback), a new hub box powered on in it
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        HubArea.powerOnLanHub(cloud, "c89346000002", 64001);

        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page(home) instanceof MainFragment && page(home).getView().findViewById(R.id.btn_add_host) != null);
        page(home).getView().findViewById(R.id.btn_add_host).performClick();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Screens.await(() -> page(activity) instanceof SmartHostListFragment
                && ((RecyclerView) page(activity).getView()).findViewHolderForAdapterPosition(1) != null);
        ((RecyclerView) page(activity).getView()).findViewHolderForAdapterPosition(1).itemView.performClick();

        // the router's guide, step by step
        Screens.await(() -> page(activity) instanceof BindHubDeviceGuideUIFragment && page(activity).getView() != null);
        ViewPager guide = (ViewPager) page(activity).getView();
        for (int step = 0; step < guide.getAdapter().getCount(); step++) {
            Fragment shown = ((FragmentPagerAdapter) guide.getAdapter()).getItem(guide.getCurrentItem());
            Screens.await(() -> shown.getView() != null);
            shown.getView().findViewById(R.id.btn_next).performClick();
        }
        Screens.await(() -> page(activity) instanceof HubRegisterFragment);
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(
                        activity.getString(R.string.cy_tips_operate_successed)));
        assertEquals("c89346000002", HubArea.hubChipId(cloud));
        // the search's 60-second countdown stops with it: no timeout is to come over the success
        View ring = page(activity).getView().findViewById(R.id.mCircleProgressView);
        Handler countdown = ReflectionHelpers.getField(ring, "timerHandler");
        assertFalse(countdown.hasMessages(0));
        ViewGroup parent = (ViewGroup) ring.getParent(); // nor when the ring is detached and attached again
        parent.removeView(ring);
        parent.addView(ring);
        assertFalse(countdown.hasMessages(0));
    }

    private static Fragment page(android.support.v7.app.AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
