package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.velleza.cloud.DeviceCommandArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.AirControlActivity;
import com.velleza.smartrobot.activity.InfraredDeviceListActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.RemoteControlActivity;
import com.velleza.smartrobot.activity.SearchInfraredDeviceActivity;
import com.velleza.smartrobot.activity.TvControlActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Home appliances through the robot's infrared blaster: the list the robot cloud keeps, a TV and an air conditioner
 * operated (the commands handed on to the robot), the remote chosen by appliance type, an appliance removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class InfraredTest {

    private final DeviceCommandArea cloud = StandInVellezaApplication.deviceCommands;

    @Test
    public void infraredAppliances() throws Exception {
        InfraredDeviceListActivity list = openList();
        View root = list.getWindow().getDecorView();
        assertTrue(Screens.texts(root).contains(list.getString(R.string.air_condition)));

        // the TV's power key
        Screens.item(root, "Living room TV").findViewById(R.id.content).performClick();
        TvControlActivity tv = Screens.next(list);
        tv.findViewById(R.id.btn_tv_power).performClick();
        Screens.await(() -> Screens.toasted(tv.getString(R.string.tips_operate_successed)));
        assertEquals("{'cmd':1,'data':{'t':0,'d':[2,1,6]}}", sent().get(0));

        // add: the remote of a type, among the robot's appliances of that type: the air conditioner switched on
        ripple((RippleView) list.getRightRippleView());
        RemoteControlActivity types = Screens.next(list);
        types.findViewById(R.id.btn_air).performClick();
        SearchInfraredDeviceActivity found = Screens.next(types);
        Screens.item(found.getWindow().getDecorView(), "Bedroom AC").performClick();
        AirControlActivity air = Screens.next(found);
        air.findViewById(R.id.btn_air_switch).performClick();
        Screens.await(() -> sent().size() == 2);
        assertEquals("{'cmd':1,'data':{'t':1,'d':[5,1,1,25,1,2,1,1,1]}}", sent().get(1));
        assertEquals(air.getString(R.string.auto), ((TextView) air.findViewById(R.id.mode)).getText().toString());

        // remove the TV from the list
        Screens.item(root, "Living room TV").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> !cloud.caches.get(RobotCloud.ROBOT_SERIAL).get("RemoteControlData").contains("Living room TV"));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void infraredChecks() throws Exception {
        InfraredDeviceListActivity list = openList();
        // no appliance of the type chosen
        ripple((RippleView) list.getRightRippleView());
        RemoteControlActivity types = Screens.next(list);
        types.findViewById(R.id.btn_fan).performClick();
        Screens.next(types);
        assertTrue(Screens.toasted(list.getString(R.string.tips_no_infrared_Device)));
        // the robot is offline: the cloud doesn't take the command
        StandInVellezaApplication.deviceCommands.online = false;
        Screens.item(list.getWindow().getDecorView(), "Living room TV").findViewById(R.id.content).performClick();
        TvControlActivity tv = Screens.next(list);
        tv.findViewById(R.id.btn_tv_mute).performClick();
        Screens.await(() -> Screens.toasted(tv.getString(R.string.tips_operate_failed)));
    }

    /** Logs in and opens the appliances as the home tab's remote control tile of the other robots does. */
    private static InfraredDeviceListActivity openList() throws Exception {
        MainActivity main = LoginTest.logIn();
        InfraredDeviceListActivity list = Robolectric.buildActivity(InfraredDeviceListActivity.class,
                new Intent(main, InfraredDeviceListActivity.class)).setup().get();
        Screens.await(() -> Screens.item(list.getWindow().getDecorView(), "Bedroom AC") != null);
        return list;
    }

    private List<String> sent() {
        Screens.await(() -> cloud.sent.containsKey(RobotCloud.ROBOT_SERIAL));
        return cloud.sent.get(RobotCloud.ROBOT_SERIAL);
    }

    /** A ripple view's listener runs when its ripple ends. */
    private static void ripple(RippleView view) throws Exception {
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete(view);
    }
}
