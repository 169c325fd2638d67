package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.velleza.robot.JstPart;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.JSTEnvironmentalActivity;
import com.velleza.smartrobot.activity.JSTHealthyActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JinShiTong robot's health monitor: the mode the robot runs, shown lit, set from the page; its environment
 * page with the air quality the robot measures. Opened as the JinShiTong robot's tiles open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class HealthMonitorTest {

    private final JstPart jst = StandInVellezaApplication.jst;

    @Test
    public void healthModesAndEnvironment() throws Exception {
        MainActivity main = PatrolTest.logInConnected();
        JSTHealthyActivity health = Robolectric.buildActivity(JSTHealthyActivity.class,
                new Intent(main, JSTHealthyActivity.class)).setup().get();
        int green = health.getResources().getColor(R.color.colorGreen);
        int white = health.getResources().getColor(R.color.colorWhite);
        TextView middle = health.findViewById(R.id.tv_gaodianping_middle);
        TextView sleep = health.findViewById(R.id.tv_sleep);
        // the robot runs the potential therapy at its middle level
        Screens.await(() -> middle.getCurrentTextColor() == green);
        assertEquals(green, ((TextView) health.findViewById(R.id.iv_gaodianping)).getCurrentTextColor());

        // sleep mode on
        health.findViewById(R.id.tv_sleep_on).performClick();
        Screens.await(() -> jst.health == 7 && sleep.getCurrentTextColor() == green);
        assertEquals(white, middle.getCurrentTextColor());
        // and off: nothing lit
        health.findViewById(R.id.tv_sleep_off).performClick();
        Screens.await(() -> jst.health == 9 && sleep.getCurrentTextColor() == white);

        JSTEnvironmentalActivity environment = Robolectric.buildActivity(JSTEnvironmentalActivity.class,
                new Intent(main, JSTEnvironmentalActivity.class)).setup().get();
        Screens.await(() -> Screens.texts(environment.getWindow().getDecorView()).contains(jst.airQuality));
    }
}
