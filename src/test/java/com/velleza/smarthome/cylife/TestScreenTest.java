package com.velleza.smarthome.cylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.TestActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The module's developer screen (in a class of its own: the robot app's test screens leave its IoT service behind). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class TestScreenTest {

    /** The smart-home module's test screen, which its launcher opens for adding a host; its right button runs the vendor libraries. */
    @Test
    public void smartHomeModuleTestScreen() {
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment
                && home.findViewById(R.id.btn_add_host) != null);
        home.findViewById(R.id.btn_add_host).performClick();
        TestActivity test = Screens.next(home);
        test.findViewById(R.id.btn_toolbar_right).performClick();
        assertTrue(test.findViewById(R.id.mfragment_container) != null && !test.isFinishing());
        // the page it was opened with is not on the back stack: back from it closes the screen, leaving no blank one
        assertEquals(0, test.getSupportFragmentManager().getBackStackEntryCount());
    }
}
