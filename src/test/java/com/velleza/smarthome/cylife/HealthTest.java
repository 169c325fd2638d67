package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.cloud.HealthArea;
import com.quavarel.mobile.sdk.dev.Device;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.HealthDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthHistoryFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthRecordsFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The health records from the home page's health button: the curves' years, the weight, blood pressure and ear
 * temperature history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class HealthTest {

    private SmartHomeActivity activity;

    @Test
    public void recordsAndHistory() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> page() instanceof MainFragment);
        activity.findViewById(R.id.btn_health).performClick();
        await(() -> page() instanceof HealthRecordsFragment && page().getView() != null
                && year(R.id.tv_bs_year).contains("2026"));
        assertTrue(year(R.id.tv_weight_year).contains("2026"));
        assertTrue(year(R.id.tv_bp_year).contains("2026"));

        page().getView().findViewById(R.id.tv_weight).performClick();
        await(() -> page() instanceof HealthHistoryFragment && page().getView() != null
                && texts(page().getView()).contains("62.5\n18.2\n"));
        activity.getFragmentManager().popBackStackImmediate(); // (Robolectric's onBackPressed only finishes)
        page().getView().findViewById(R.id.tv_bp).performClick();
        await(() -> page() instanceof HealthHistoryFragment && page().getView() != null
                && texts(page().getView()).contains("118"));
        activity.getFragmentManager().popBackStackImmediate();
        page().getView().findViewById(R.id.tv_temp).performClick();
        await(() -> page() instanceof HealthHistoryFragment && page().getView() != null
                && texts(page().getView()).contains("37.8\nfever\n"));
    }

    /** The scale's user linked to a member of the home from the scale's page on the home list, then unlinked. */
    @Test
    public void linkTheScaleToAMember() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> page() instanceof MainFragment && row("Scale") != null);
        row("Scale").performClick();
        await(() -> page() instanceof HealthDeviceControlFragment && page().getView() != null);
        TextView linked = page().getView().findViewById(R.id.tv_related_target);
        ((View) linked.getParent()).performClick();
        await(() -> dialog() != null && dialog().getView() != null && member("User") >= 0);
        ((ListView) dialog().getView().findViewById(R.id.lv_related_targets)).performItemClick(null, member("User"), 0);
        dialog().getView().findViewById(R.id.btn_confirm).performClick();
        await(() -> HealthArea.links(StandInELifeApplication.cloud).size() == 1 && texts(linked).equals("User\n"));
        assertEquals("{\"user_id\":\"10001\",\"dev_id\":280,\"dev_channel\":1}",
                HealthArea.links(StandInELifeApplication.cloud).get(0).toString());

        ((View) linked.getParent()).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> Screens.item(menu, "Delete") != null);
        Screens.item(menu, "Delete").performClick();
        await(() -> HealthArea.links(StandInELifeApplication.cloud).isEmpty() && texts(linked).equals("Not linked\n"));
    }

    /** The position of the member in the link dialog's list, or -1. */
    private int member(String name) {
        ListView members = dialog().getView().findViewById(R.id.lv_related_targets);
        for (int i = 0; i < members.getChildCount(); i++) {
            if (texts(members.getChildAt(i)).equals(name + "\n")) {
                return i;
            }
        }
        return -1;
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RelatedHomeMemberConfigDialogFragment");
    }

    /** The home list's row of the device, scrolled into view, or null. */
    private View row(String name) {
        RecyclerView list = Screens.find(page().getView(), null, RecyclerView.class);
        List<?> devices = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < devices.size(); i++) {
            if (((Device) devices.get(i)).getName().equals(name)) {
                list.scrollToPosition(i + 1);
            }
        }
        return Screens.item(list, name);
    }

    private String year(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
