package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.quavarel.mobile.sdk.dev.BrandInfoMgr;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;
import com.quavarel.mobile.sdk.dev.InfraredControlledTV;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.WirelessSwitchPanel;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.AddNewInfraredControlledDeviceFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredControlledAirConditionerFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredControlledTVFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredControlledWirelessSwitchPanelFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredDumbDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.OttBoxControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.SweepRobotControlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The IR remote (240) from SmartHomeActivity against the cloud stand-in: adding a TV by brand and model, its keys,
 * and the air conditioner (241) it controls; the sweeping robot (251) and wireless switch panel (252) of the IR/RF
 * remote (250); the OTT box (111) beside the hub of another user's home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class, qualifiers = "w411dp-h891dp")
public class RemoteControlTest {

    private SmartHomeActivity activity;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void addTvByBrandAndModelThenOperateTvAndAirConditioner() {
        start();
        row(Screens.recyclerView(page().getView()), "240").performClick();
        Screens.await(() -> page() instanceof InfraredDumbDeviceControlFragment);
        view(R.id.btn_add_infrared_dev).performClick();
        menu("TV");
        Screens.await(() -> page() instanceof AddNewInfraredControlledDeviceFragment);

        BrandInfoMgr.setTVBrandInfos(new ArrayList<>()); // not loaded yet: the dialog loads them
        view(R.id.ll_dev_model).performClick();
        for (int task = 0; task < 20 && (dialog() == null || dialog().getView() == null); task++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // only until the dialog is there
        }
        ((SearchView) dialog().getView().findViewById(R.id.sv_brands_search)).setQuery("Sky", false); // while loading
        Screens.await(() -> dialog() != null && brands().getCount() > 0);
        assertEquals("Skyworth", brands().getAdapter().getItem(0));
        brands().performItemClick(null, 0, 0);
        View models = dialog().getView();
        Screens.await(() -> models.findViewById(R.id.btn_key1).isShown());
        ShadowToast.reset();
        models.findViewById(R.id.btn_key1).performClick();
        awaitToast("Infrared code sent");
        models.findViewById(R.id.btn_test_ok).performClick();
        Screens.await(() -> dialog() == null);
        assertEquals("Skyworth 8K62 ", ((TextView) view(R.id.tv_dev_model)).getText().toString());

        press(R.id.btn_submit, "Operation succeeded");
        back(); // the page goes back (Robolectric's Activity.onBackPressed() only finishes the activity)
        Screens.await(() -> Screens.texts(view(R.id.lv_infrared_devices)).equals("Air conditioner\nInfrared TV\n"));
        InfraredControlledTV tv = (InfraredControlledTV) list(R.id.lv_infrared_devices).get(1);
        back();
        reload();
        Device listed = DeviceMgr.getDeviceById(tv.getId());
        assertTrue(listed instanceof InfraredControlledTV);
        assertEquals("Skyworth", listed.getFactory());
        assertEquals("8K62", listed.getModel());

        open(tv.getId(), InfraredControlledTVFragment.class);
        press(R.id.btn_power, "Infrared code sent");
        press(R.id.btn_vol_add, "Infrared code sent"); // taken only by a TV the power key turned on

        back();
        open("241", InfraredControlledAirConditionerFragment.class);
        press(R.id.btn_power_on, "Infrared code sent");
        press(R.id.btn_temp_add, "Infrared code sent");
        assertEquals("27", ((TextView) view(R.id.tv_temp_value)).getText().toString());
        assertEquals(27, ((AirConditioner) DeviceMgr.getDeviceById("241")).getTemperature());
    }

    /** The air conditioner renamed on its details page keeps its brand and model. */
    @Test
    public void renameOnTheDetailsPageKeepsBrandAndModel() {
        start();
        open("241", InfraredControlledAirConditionerFragment.class);
        activity.findViewById(R.id.btn_right).performClick();
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> Screens.item(menu, "Details") != null);
        Screens.item(menu, "Details").performClick();
        Screens.await(() -> page() instanceof AddNewInfraredControlledDeviceFragment);
        Device ac = DeviceMgr.getDeviceById("241");
        for (String name : new String[] {"Bedroom AC", "Air conditioner"}) { // and back, as the other tests know it
            view(R.id.ll_dev_name).performClick();
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            Screens.find(rename.getWindow().getDecorView(), null, EditText.class).setText(name);
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.await(() -> ac.getName().equals(name));
            assertEquals("Gree", ac.getFactory());
            assertEquals("KFR-35GW", ac.getModel());
        }
    }

    @Test
    public void theHubRefusesAdjustingAnAirConditionerThatIsOff() {
        start();
        open("241", InfraredControlledAirConditionerFragment.class);
        press(R.id.btn_power_off, "Infrared code sent");
        press(R.id.btn_temp_add, "Operation failed (error 404)");
        assertEquals("26", ((TextView) view(R.id.tv_temp_value)).getText().toString());
        assertEquals(26, ((AirConditioner) DeviceMgr.getDeviceById("241")).getTemperature());
    }

    @Test
    public void sweeperAndWirelessSwitchPanelThroughTheOpenApi() {
        start();
        // their keys go through the open API (MultipleHubApi), which gives no token to the module's account: no mobile
        open("251", SweepRobotControlFragment.class);
        press(R.id.btn_power_off, "Operation failed (error 10000)");
        back();
        // the home's member with a mobile, as the robot app logs in with its user's phone
        login(SmartHomeCloud.MOBILE, SmartHomeCloud.PASSWORD);
        open("251", SweepRobotControlFragment.class);
        press(R.id.btn_edged_clean, "Operation failed (error 404)"); // a robot that is off takes the power key only
        press(R.id.btn_power_off, "Infrared code sent");
        press(R.id.btn_edged_clean, "Infrared code sent");

        back();
        open("252", InfraredControlledWirelessSwitchPanelFragment.class);
        RecyclerView keys = (RecyclerView) page().getView();
        Screens.await(() -> Screens.texts(keys).startsWith("Porch(Channel 1)\nOn\nOff\nHall(Channel 2)\nOn\nOff"));
        keys.getChildAt(1).findViewById(R.id.btn_switch_open).performClick();
        SwitchKey hall = (SwitchKey) keys.getChildAt(1).findViewById(R.id.btn_switch_open).getTag();
        Screens.await(() -> hall.switchStatus);
        assertEquals(SwitchStatus.ON, ((WirelessSwitchPanel) DeviceMgr.getDeviceById("252")).getSwitchStatus());
        // the sweeper's type number gives the sweeper back, as a scene's action reads it (DevAction.parseJson)
        assertEquals(DeviceType.SWEEP_ROBOT, DeviceType.get(DeviceMgr.getDeviceById("251").getType().toInt()));
    }

    @Test
    public void ottBoxBesideTheHubOfAnotherHome() {
        start();
        login(SmartHomeCloud.OTT_BOX_MOBILE, SmartHomeCloud.PASSWORD);
        ((EasyRefreshLayout) page().getView()).autoRefresh(0); // the home page pulled down
        open("111", OttBoxControlFragment.class);
        assertTrue(MultipleHubApi.hasMultipleWiseDevices());
        press(R.id.btn_vol_add, "Operation succeeded");
        press(R.id.btn_home, "Operation succeeded");
    }

    private void start() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && row(Screens.recyclerView(page().getView()), "240") != null);
    }

    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectModelDialogFragment");
    }

    private ListView brands() {
        return (ListView) dialog().getView().findViewById(R.id.lv_brands);
    }

    private List<?> list(int id) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) view(id)).getAdapter()).getData();
    }

    private void open(String devId, Class<?> page) {
        Screens.await(() -> page() instanceof MainFragment && row(Screens.recyclerView(page().getView()), devId) != null);
        row(Screens.recyclerView(page().getView()), devId).performClick();
        Screens.await(() -> page.isInstance(page()));
    }

    /** Taps the page's button and waits for the toast the answer brings. */
    private void press(int id, String toast) {
        ShadowToast.reset();
        view(id).performClick();
        awaitToast(toast);
    }

    private static void awaitToast(String toast) {
        Screens.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps an item of the bottom menu. */
    private void menu(String item) {
        RecyclerView items = Screens.recyclerView(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView());
        Screens.await(() -> items.getChildCount() > 0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The device's row on the home page (scrolled into view), or null. */
    private static View row(RecyclerView list, String devId) {
        List<?> devices = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < devices.size(); i++) {
            if (((Device) devices.get(i)).getId().equals(devId)) {
                list.scrollToPosition(i + 1);
                list.measure(0, 0);
                list.layout(0, 0, list.getWidth(), list.getHeight());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + 1);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }


    static void login(String mobile, String password) {
        Screens.finished(callback -> UserManager.login(mobile, password, callback));
    }

    /** Queries the home's devices again through the SDK. */
    private static void reload() {
        Screens.finished(callback -> DeviceMgr.loadData(callback));
    }
}
