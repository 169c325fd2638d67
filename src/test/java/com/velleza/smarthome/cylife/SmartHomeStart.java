package com.velleza.smarthome.cylife;

import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command of the smart-home module: ELifeApplication and SmartHomeActivity
 * against the smart-home cloud stand-in; prints the home page and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartHomeStart {

    @Test
    public void start() throws Exception {
        SmartHomeActivity activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment);
        Screens.await(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Socket"));
        System.out.println("== SmartHomeActivity (cloud stand-in at " + StandInELifeApplication.cloud.getAddress() + ")");
        System.out.print(Screens.texts(activity.getWindow().getDecorView()));
        System.out.println("screenshot: " + Screens.png(activity, "smart-home"));
    }
}
