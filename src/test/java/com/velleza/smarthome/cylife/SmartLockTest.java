package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.item;
import static com.velleza.robot.mandi.Screens.listItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.quavarel.cloud.MultipleHubArea;
import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.cloud.SmartLockArea;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SetSmartLockTemporaryPasswordFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartLockControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartLockTemporaryPasswordFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.IntStream;

/**
 * The door lock's page from the home page's list: its open records, and a temporary password set (refused while
 * no effective time is chosen), shown and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class SmartLockTest {

    private final SmartHomeCloud cloud = StandInELifeApplication.cloud;
    private SmartHomeActivity activity;

    @After
    public void logout() {
        SdkManager.logout();
    }

    @Test
    public void openRecordsAndTemporaryPassword() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && listItem(page(), "Door lock") != null);
        listItem(page(), "Door lock").performClick();
        Screens.await(() -> page() instanceof SmartLockControlFragment
                && Screens.texts(page().getView()).contains("Fingerprint\n2026-01-02 18:05:00"));

        activity.findViewById(R.id.btn_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(menu, "Temporary password") != null);
        item(menu, "Temporary password").performClick();
        Screens.await(() -> page() instanceof SmartLockTemporaryPasswordFragment && page().getView() != null);
        page().getView().findViewById(R.id.btn_set_temp_password).performClick();
        Screens.await(() -> page() instanceof SetSmartLockTemporaryPasswordFragment && page().getView() != null);

        // no effective time chosen: refused before anything is sent
        View generate = page().getView().findViewById(R.id.btn_generate_temp_password);
        generate.performClick();
        assertTrue(ShadowToast.showedToast("Select how long it is valid"));
        assertNull(SmartLockArea.temporaryPassword(cloud));

        ((WheelPicker) page().getView().findViewById(R.id.wheel_day_hour)).setSelectedItemPosition(1);
        generate.performClick();
        Screens.await(() -> ShadowToast.showedToast("Operation succeeded") && SmartLockArea.temporaryPassword(cloud) != null);
        back();
        back();

        // the temporary password page opened again shows it; cancelling clears it on the lock
        activity.findViewById(R.id.btn_right).performClick();
        View menu2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(menu2, "Temporary password") != null);
        item(menu2, "Temporary password").performClick();
        Screens.await(() -> page() instanceof SmartLockTemporaryPasswordFragment
                && ((TextView) page().getView().findViewById(R.id.tv_temp_password)).getText().length() == 6);
        assertEquals(SmartLockArea.temporaryPassword(cloud),
                ((TextView) page().getView().findViewById(R.id.tv_temp_password)).getText().toString());
        // its tip tells until when it can be used: an hour from now (to the minute the lock counts)
        String tip = ((TextView) page().getView().findViewById(R.id.tv_tips_temp_password)).getText().toString();
        long inAnHour = System.currentTimeMillis() + 3600000L;
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertTrue(tip, IntStream.rangeClosed(0, 2).anyMatch(m -> tip.endsWith(minute.format(new Date(inAnHour - m * 60000L)))));
        page().getView().findViewById(R.id.btn_cancel_temp_password).performClick();
        Screens.await(() -> SmartLockArea.temporaryPassword(cloud) == null);
    }

    /**
     * The gate lock (product 2001) through the open API, as the home's member with a mobile: opened and closed with
     * its password, the password changed (a wrong one refused), a scene run on its opening linked and removed.
     */
    @Test
    public void gateLockOpenCloseChangePasswordAndLinkedScene() {
        openByMember("Gate lock");

        // the page shows an available lock as open: the button first locks it, then opens it
        DumbDevice gate = (DumbDevice) DeviceMgr.getDeviceById("271");
        lockButton("123456");
        Screens.await(() -> gate.getSwitchStatus() == DumbDevice.SwitchStatus.OFF);
        lockButton("123456");
        Screens.await(() -> SmartLockArea.gateOpen(cloud) && Screens.texts(page().getView()).contains("App\n"));
        lockButton("123456");
        Screens.await(() -> !SmartLockArea.gateOpen(cloud));

        changePassword("000000", "654321");
        Screens.await(() -> ShadowToast.showedToast("Wrong password"));
        changePassword("123456", "654321");
        Screens.await(() -> SmartLockArea.gatePassword(cloud).equals("654321"));

        ((View) ReflectionHelpers.getField(page(), "addRelatedButton")).performClick();
        menu("Unlocked by fingerprint");
        Screens.await(() -> dialog("SmartLockRelateSceneDialogFragment") != null
                && ((ListView) dialog("SmartLockRelateSceneDialogFragment").getView().findViewById(R.id.lv_related_targets)).getCount() > 0);
        View form = dialog("SmartLockRelateSceneDialogFragment").getView();
        ListView scenes = form.findViewById(R.id.lv_related_targets);
        scenes.performItemClick(null, 0, 0);
        form.findViewById(R.id.btn_confirm).performClick();
        RecyclerView related = ReflectionHelpers.getField(page(), "relatedList");
        Screens.await(() -> related.getAdapter().getItemCount() == 1 && related.findViewHolderForAdapterPosition(0) != null);
        JSONObject event = MultipleHubArea.events(cloud).get(0);
        assertEquals(271, event.optInt("dev_id"));
        assertEquals("231", event.optString("scene_id"));
        assertTrue(event.optString("event").contains("\"open_lock_type\":3"));

        related.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> MultipleHubArea.events(cloud).isEmpty() && related.getAdapter().getItemCount() == 0);
    }

    /** The door lock opened and closed by app as the home's member with a mobile, the open in its records. */
    @Test
    public void doorLockOpenAndClose() {
        openByMember("Door lock");
        // the page's lock (the home's devices may be loaded again after the log-in), shown open at first as the gate
        // lock is: closed, opened, closed
        DumbDevice door = ReflectionHelpers.getField(page(), "lock");
        lockButton("123456");
        Screens.await(() -> door.getSwitchStatus() == DumbDevice.SwitchStatus.OFF);
        lockButton("123456");
        Screens.await(() -> door.getSwitchStatus() == DumbDevice.SwitchStatus.ON
                && Screens.texts(page().getView()).contains("App\n"));
        lockButton("123456");
        Screens.await(() -> door.getSwitchStatus() == DumbDevice.SwitchStatus.OFF);
    }

    /** The lock's page from the home page, as the home's member with a mobile (the open API needs one). */
    private void openByMember(String lock) {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> page() instanceof MainFragment && listItem(page(), lock) != null);
        RemoteControlTest.login(SmartHomeCloud.MOBILE, SmartHomeCloud.PASSWORD);
        listItem(page(), lock).performClick();
        Screens.await(() -> page() instanceof SmartLockControlFragment && page().getView() != null);
    }

    /** Taps the lock button and enters the lock password. */
    private void lockButton(String password) {
        page().getView().findViewById(R.id.btn_lock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), null, EditText.class).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void changePassword(String password, String newPassword) {
        activity.findViewById(R.id.btn_right).performClick();
        menu("Change password");
        Screens.await(() -> dialog("SmartLockSetPasswordDialogFragment") != null
                && dialog("SmartLockSetPasswordDialogFragment").getView() != null);
        View form = dialog("SmartLockSetPasswordDialogFragment").getView();
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) form.findViewById(R.id.et_new_password_again)).setText(newPassword);
        ShadowToast.reset();
        form.findViewById(R.id.btn_confirm).performClick();
    }

    private void menu(String text) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(menu, text) != null);
        item(menu, text).performClick();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
