package com.velleza.robot.mandi;

import android.app.Activity;
import android.content.Intent;

import com.velleza.smartrobot.activity.RunningActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: the manifest's Application (VellezaApplication, with the robot cloud and the
 * smart-home cloud stand-ins), then the launcher RunningActivity: the splash, then the login screen with the
 * first start's agreement dialog;
 * prints what the screens show and writes target/Screens.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("== Robot cloud stand-in at " + StandInVellezaApplication.cloud.getAddress());
        Activity splash = Robolectric.buildActivity(RunningActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("== Splash (" + splash.getClass().getSimpleName() + ")\n" + Screens.texts(splash.getWindow().getDecorView()));
        Activity login = Screens.next(splash);
        System.out.println("== Login (" + login.getClass().getSimpleName() + ")\n" + Screens.texts(login.getWindow().getDecorView()));
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println("== Dialog on the login screen\n" + Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        System.out.println("PNG: " + Screens.png(login, "Screens"));
    }
}
