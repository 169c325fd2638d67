package com.velleza.smartrobot;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.iot.IotTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The developer screens: they open and make their checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class TestScreensTest {

    @Test
    public void testScreensOpenAndCheckTheirInput() {
        IotTestActivity iot = Robolectric.buildActivity(IotTestActivity.class).setup().get();
        ((Button) iot.findViewById(R.id.btn_switch)).performClick();
        assertTrue(Screens.toasted("\u670d\u52a1\u5668\u7aef\u53e3\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a"));
    }

    /** The smart-home module's test screen, which its launcher opens for adding a host; its right button runs the vendor libraries. */
    @Test
    @Config(application = StandInELifeApplication.class)
    public void smartHomeModuleTestScreen() {
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment
                && home.findViewById(R.id.btn_add_host) != null);
        home.findViewById(R.id.btn_add_host).performClick();
        com.velleza.smarthome.cylife.ui.TestActivity test = Screens.next(home);
        test.findViewById(R.id.btn_toolbar_right).performClick();
        assertTrue(test.findViewById(R.id.mfragment_container) != null && !test.isFinishing());
    }
}
