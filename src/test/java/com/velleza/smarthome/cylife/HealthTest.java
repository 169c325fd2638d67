package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.HealthHistoryFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthRecordsFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The health records from the home page's health button: the curves' years, the weight and blood pressure history. */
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
    }

    private String year(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
