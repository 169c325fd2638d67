package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
