package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velleza.cloud.RobotCloud;
import com.velleza.robot.PatrolPart;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.TrailMainActivity;
import com.velleza.smartrobot.activity.TrailModeActivity;
import com.velleza.smartrobot.activity.TrailNameEditActivity;
import com.velleza.smartrobot.activity.TrailPointActivity;
import com.velleza.smartrobot.activity.TrailPointEditActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Patrol routes, from the home tab's remote control tile: the robot's media for the points' tasks, the routes kept in
 * the robot cloud (list, create with points, rename), a route started on the robot, followed and stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class PatrolTest {

    private final PatrolPart patrol = StandInVellezaApplication.patrol;
    private final Map<String, String> cache = StandInVellezaApplication.deviceCommands.caches.get(RobotCloud.ROBOT_SERIAL);
    private static final String ROUTES = RobotCloud.LOGIN_NAME + "_" + RobotCloud.ROBOT_SERIAL + "_Trail_List_Auto";

    @Test
    public void patrolRoutes() throws Exception {
        TrailModeActivity routes = openRoutes();
        ListView list = routes.findViewById(R.id.listView_automatic);

        // a new route: its name, then its points (a route needs two)
        routes.findViewById(R.id.button_automatic_add).performClick();
        TrailNameEditActivity name = Screens.next(routes);
        ((EditText) name.findViewById(R.id.dialog_edit_input)).setText("Day round");
        name.findViewById(R.id.dialog_edit_ok).performClick();
        TrailPointActivity points = Screens.next(name);
        addPoint(points, "Kitchen", 0, "Lunch time");
        addPoint(points, "Garden", 0, "Play time");
        points.findViewById(R.id.button_save_trailList).performClick();
        result(name, points);
        result(routes, name);
        Screens.await(() -> list.getCount() == 2 && cache.get(ROUTES).contains("Day round"));
        assertTrue(cache.get(ROUTES).contains("Garden") && cache.get(ROUTES).contains("head_left*"));

        // rename the first route
        edit(list, 0).findViewById(R.id.tv_trail_mode_dialog_edit).performClick();
        TrailNameEditActivity rename = Screens.next(routes);
        ((EditText) rename.findViewById(R.id.dialog_edit_input)).setText("Late round");
        rename.findViewById(R.id.dialog_edit_ok).performClick();
        result(routes, rename);
        Screens.await(() -> cache.get(ROUTES).contains("Late round") && !cache.get(ROUTES).contains("Night round"));

        // start it: the robot patrols it, the page follows the point the robot reached; stop it
        edit(list, 0).findViewById(R.id.tv_trail_mode_dialog_start).performClick();
        TrailPointActivity running = Screens.next(routes);
        Screens.await(() -> patrol.route != null);
        assertEquals("Late round", patrol.route.getString("trail_name"));
        patrol.reach(1);
        ListView pointList = running.findViewById(R.id.listView_trailList);
        Screens.await(() -> {
            pointList.layout(0, 0, 480, 800);
            return pointList.getChildCount() == 2 && pointList.getChildAt(1)
                    .findViewById(R.id.iv_trail_list_item_anim).getBackground() instanceof AnimationDrawable;
        });
        running.findViewById(R.id.button_save_trailList).performClick();
        Screens.await(() -> patrol.route == null && running.isFinishing());
    }

    @Test
    public void patrolChecks() throws Exception {
        TrailModeActivity routes = openRoutes();
        routes.findViewById(R.id.button_automatic_add).performClick();
        TrailNameEditActivity name = Screens.next(routes);
        name.findViewById(R.id.dialog_edit_ok).performClick();
        assertTrue(Screens.toasted(name.getString(R.string.tips_name_can_not_be_null)));
        ((EditText) name.findViewById(R.id.dialog_edit_input)).setText("Short");
        name.findViewById(R.id.dialog_edit_ok).performClick();
        TrailPointActivity points = Screens.next(name);

        // a point needs its place, task type and content
        points.findViewById(R.id.tv_right).performClick();
        TrailPointEditActivity point = Screens.next(points);
        point.findViewById(R.id.button_save_trail_point).performClick();
        assertTrue(Screens.toasted("\u6267\u884c\u5730\u70b9\u4e0d\u80fd\u4e3a\u7a7a"));
        ((EditText) point.findViewById(R.id.et_trail_point_add_name)).setText("Hall");
        point.findViewById(R.id.button_save_trail_point).performClick();
        assertTrue(Screens.toasted("\u4efb\u52a1\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a"));
        // music: the robot's songs to choose from
        shadowOf((GridView) point.findViewById(R.id.gridview_edit_trail_action_type)).performItemClick(1);
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.listView_trail_action_content);
        assertEquals(1, songs.getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_trail_action_content_back).performClick();
        point.findViewById(R.id.button_save_trail_point).performClick();
        assertTrue(Screens.toasted("\u4efb\u52a1\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"));
        shadowOf((GridView) point.findViewById(R.id.gridview_edit_trail_action_type)).performItemClick(1);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_trail_action_content)).performItemClick(0);
        assertEquals("Twinkle.mp3", ((EditText) point.findViewById(R.id.et_dialog_trail_add_content)).getText().toString());
        point.findViewById(R.id.button_save_trail_point).performClick();
        result(points, point);

        // one point is not a route
        Screens.await(() -> ((ListView) points.findViewById(R.id.listView_trailList)).getCount() == 1);
        points.findViewById(R.id.button_save_trailList).performClick();
        assertTrue(Screens.toasted("\u8f68\u8ff9\u70b9\u957f\u5ea6\u5c0f\u4e8e2\uff01\u65e0\u6cd5\u4fdd\u5b58"));
        assertNull(shadowOf(points).getResultIntent());
    }

    /** Logs in and awaits the robot connection (the main screen asks again after its timeouts). */
    static MainActivity logInConnected() throws Exception {
        MainActivity main = LoginTest.logIn();
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return StandInVellezaApplication.robot.apps.containsKey(RobotCloud.LOGIN_NAME);
        });
        return main;
    }

    /** Logs in, opens the remote control tile (the robot's media loaded), then the automatic patrol's routes. */
    private TrailModeActivity openRoutes() throws Exception {
        MainActivity main = logInConnected();
        Screens.await(() -> main.findViewById(R.string.remote_control) != null);
        main.findViewById(R.string.remote_control).performClick();
        TrailMainActivity trail = Screens.next(main);
        Screens.await(() -> TrailMainActivity.resource != null && TrailMainActivity.resource.audio_List.size() == 1);
        // a Mandi robot's page shows the Bluetooth remote only; the automatic patrol is the other robots' entry
        trail.findViewById(R.id.ll_trail_main_automatic).performClick();
        TrailModeActivity routes = Screens.next(trail);
        Screens.await(() -> ((ListView) routes.findViewById(R.id.listView_automatic)).getCount() == 1);
        assertEquals("Night round", ((com.velleza.smartrobot.entity.TrailListVO)
                ((ListView) routes.findViewById(R.id.listView_automatic)).getItemAtPosition(0)).trail_name);
        return routes;
    }

    /** Adds a point with a spoken text (task type 0) from the points page. */
    private static void addPoint(TrailPointActivity points, String place, int type, String content) {
        points.findViewById(R.id.tv_right).performClick();
        TrailPointEditActivity point = Screens.next(points);
        ((EditText) point.findViewById(R.id.et_trail_point_add_name)).setText(place);
        shadowOf((GridView) point.findViewById(R.id.gridview_edit_trail_action_type)).performItemClick(type);
        ((EditText) point.findViewById(R.id.et_dialog_trail_add_content)).setText(content);
        point.findViewById(R.id.button_save_trail_point).performClick();
        result(points, point);
    }

    /** The edit dialog of a route (a long click). */
    private static Dialog edit(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /** Hands the finished page's result back to the page that started it. */
    private static void result(Activity parent, Activity child) {
        Screens.await(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
