package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.cloud.DeviceManageArea;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.BaseDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.DeviceDetailFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The home's device list with its status and the pushes that change it, a device's control page, its details,
 * rename, relocation and deletion, from SmartHomeActivity against the cloud stand-in (its desk lamp 301; Light 201
 * for the error path).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class DeviceListTest {

    private SmartHomeActivity activity;
    /** The home page's device list. */
    private RecyclerView list;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void listStatusPushesControlPageRenameRelocateDetailsAndDelete() throws Exception {
        start();
        DeviceManageArea.reportOnline(StandInELifeApplication.cloud, "301", false);
        Screens.await(() -> "Error".equals(text(row("301"), R.id.tv_dev_status)));
        assertFalse(((DumbDevice) DeviceMgr.getDeviceById("301")).isAvailable());
        DeviceManageArea.reportOnline(StandInELifeApplication.cloud, "301", true);
        Screens.await(() -> "Online".equals(text(row("301"), R.id.tv_dev_status)));

        row("301").performClick();
        Screens.await(() -> page() instanceof BaseDeviceControlFragment && title().equals("Desk lamp"));

        menu("Rename");
        ((EditText) dialogView()).setText("Reading lamp");
        click(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> title().equals("Reading lamp"));

        menu("Change location");
        ListView locations = (ListView) dialogView();
        locations.performItemClick(locations.getChildAt(4), 4, 4);
        click(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> "Kitchen".equals(text(row("301"), R.id.tv_location)));

        menu("Details");
        Screens.await(() -> page() instanceof DeviceDetailFragment);
        assertTrue(Screens.texts(page().getView()).contains("Name:\nReading lamp\nLocation:\nKitchen\nModel:\nQL-1"));
        activity.getFragmentManager().popBackStackImmediate(); // back (Robolectric's onBackPressed only finishes)
        reload();
        assertEquals("Reading lamp", DeviceMgr.getDeviceById("301").getName());
        assertEquals(Device.Location.KITCHEN, DeviceMgr.getDeviceById("301").getLocation());

        menu("Delete device");
        click(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> ShadowToast.showedToast("The device has been deleted"));
        reload();
        assertNull(DeviceMgr.getDeviceById("301"));
        assertNull(row("301"));
    }

    /** Recreated, the screen keeps one home page, which is not on the back stack: back there leaves the screen. */
    @Test
    public void recreatedWithOneHomePageThatBackLeaves() {
        ActivityController<SmartHomeActivity> controller = Robolectric.buildActivity(SmartHomeActivity.class).setup();
        activity = controller.get();
        Screens.await(() -> page() instanceof MainFragment);
        activity = controller.recreate().get();
        long loggedInAgain = System.currentTimeMillis() + 3000; // the new activity logs in again
        Screens.await(() -> System.currentTimeMillis() > loggedInAgain);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mfragment_container)).getChildCount());
        assertFalse(activity.getFragmentManager().popBackStackImmediate()); // (the framework's back then finishes)
    }

    @Test
    public void renameToAnEmptyNameIsRefused() {
        start();
        row("201").performClick();
        Screens.await(() -> page() instanceof BaseDeviceControlFragment && title().equals("Light"));
        menu("Rename");
        ((EditText) dialogView()).setText("  ");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("The input cannot be empty"));
        reload();
        assertEquals("Light", DeviceMgr.getDeviceById("201").getName());
        assertEquals("Light", title());
    }

    private void start() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && row("201") != null);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The device's row on the home page (scrolled to; null until it is laid out), or null. */
    private View row(String devId) {
        if (list == null) {
            list = Screens.recyclerView(page().getView());
        }
        List<?> devices = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < devices.size(); i++) {
            if (((Device) devices.get(i)).getId().equals(devId)) {
                list.scrollToPosition(i + 1);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + 1);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }


    /** Opens the control page's more-menu and taps the item. */
    private void menu(String item) {
        Screens.await(() -> page() instanceof BaseDeviceControlFragment);
        activity.findViewById(R.id.btn_right).performClick();
        RecyclerView items = Screens.recyclerView(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView());
        Screens.await(() -> items.getChildCount() > 0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private View dialogView() {
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getView();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Queries the home's devices again through the SDK. */
    private static void reload() {
        Screens.finished(callback -> DeviceMgr.loadData(callback));
    }
}
