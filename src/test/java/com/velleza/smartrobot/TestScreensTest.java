package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.andexert.library.RippleView;

import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.CheckSelfActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.SecondLevelClassificationListActivity;
import com.velleza.smartrobot.activity.TestActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.fragment.HomeFragment;
import com.velleza.smartrobot.iot.IotTestActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    public void testScreensOpenAndCheckTheirInput() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reached = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached.add(e));
        try {
            IotTestActivity iot = Robolectric.buildActivity(IotTestActivity.class).setup().get();
            Button start = iot.findViewById(R.id.btn_switch);
            start.performClick();
            assertTrue(Screens.toasted("\u670d\u52a1\u5668\u7aef\u53e3\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a"));
            // a host without its port (the click before stopped the service again)
            ((EditText) iot.findViewById(R.id.et_host)).setText("localhost");
            start.performClick();
            start.performClick();
            assertTrue(Screens.toasted("\u670d\u52a1\u5668\u7aef\u53e3\u5730\u5740\u683c\u5f0f\u9519\u8bef"));

            // the screen's crash handler logs an uncaught exception and hands it on to the one before it
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            crashing.join();
            assertEquals(1, reached.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The robot app's test screen: its function grid opens a category of the children's content. */
    @Test
    public void robotAppTestScreen() throws Exception {
        LoginTest.logIn();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Screens.find(test.getWindow().getDecorView(), test.getString(R.string.story), Button.class).performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(SecondLevelClassificationListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The older home page, kept as a test screen: a JiaYuan robot's tiles take self check, which the robot answers. */
    @Test
    public void homeTestScreenSelfCheck() throws Exception {
        MainActivity main = LoginTest.logIn();
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, home).commitNowAllowingStateLoss();
        Device_Bind bind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
        bind.Dev.DeviceTypeID = VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType();
        home.onDeviceSelectChanged(bind);
        Screens.await(() -> home.getView().findViewById(R.string.self_check) != null);
        RippleView tile = home.getView().findViewById(R.string.self_check);
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(tile)).onComplete(tile);
        CheckSelfActivity check = Screens.next(main);
        View page = check.getWindow().getDecorView();
        Screens.await(() -> Screens.texts(page).contains("Battery 80%"));
    }
}
