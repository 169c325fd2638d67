package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.andexert.library.RippleView;
import com.aigestudio.wheelpicker.WheelPicker;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.DailyRemindersActivity;
import com.velleza.smartrobot.activity.EditDailyRemindersActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.view.SlideSwitch;
import com.weavey.loading.lib.LoadingLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The robot's daily reminders, kept in the robot cloud: add one, switch it off, edit and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RemindersTest {

    /** Opens a page of the bound robot from the main screen, as the home tiles do. */
    static <T extends Activity> T open(MainActivity main, Class<T> page) {
        main.startActivity(new Intent(main, page));
        return Screens.next(main);
    }

    /** Taps a ripple view: its listener runs when the ripple has been drawn to its end. */
    static void tap(RippleView ripple) {
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(ripple.getWidth(), 1), Math.max(ripple.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            ripple.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Awaits the cloud's reminders to hold, and the page's answer to have come (its loading dialog gone). */
    private static void awaitSaved(BooleanSupplier condition) {
        Screens.await(() -> condition.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static JSONArray saved() {
        JSONArray list = StandInVellezaApplication.reminders.reminders.get(RobotCloud.ROBOT_SERIAL);
        return list == null ? new JSONArray() : list;
    }

    @Test
    public void addSwitchEditAndDeleteReminders() throws Exception {
        MainActivity main = LoginTest.logIn();
        DailyRemindersActivity list = open(main, DailyRemindersActivity.class);
        LoadingLayout loading = list.findViewById(R.id.mLoadingLayout);
        Screens.await(() -> loading.getStatus() == LoadingLayout.EMPTY);

        // add: the reminder's text is needed
        tap((RippleView) list.getRightRippleView());
        Intent add = shadowOf(list).peekNextStartedActivityForResult().intent;
        EditDailyRemindersActivity edit = Screens.next(list);
        edit.getRightRippleView().performClick();
        assertTrue(Screens.toasted(edit.getString(R.string.tips_daily_reminders_not_be_null)));
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Take medicine");
        ((WheelPicker) edit.findViewById(R.id.hour)).setSelectedItemPosition(8);
        ((WheelPicker) edit.findViewById(R.id.min)).setSelectedItemPosition(5);
        edit.getRightRippleView().performClick();
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.await(() -> Screens.item(rows, "08:05") != null);
        Screens.find(rows, list.getString(R.string.save), View.class).performClick();
        awaitSaved(() -> saved().length() == 1);
        assertTrue(Screens.toasted(list.getString(R.string.tips_has_saved)));
        assertEquals("Take medicine", saved().getJSONObject(0).getString("Remork"));
        assertEquals(1, saved().getJSONObject(0).getInt("Mode"));

        // switched off and saved
        Screens.find(Screens.item(rows, "08:05"), null, SlideSwitch.class).performClick();
        Screens.find(rows, list.getString(R.string.save), View.class).performClick();
        awaitSaved(() -> saved().optJSONObject(0).optInt("Mode") == 0);

        // edited: another time
        Screens.item(rows, "08:05").findViewById(R.id.content).performClick();
        Intent change = shadowOf(list).peekNextStartedActivityForResult().intent;
        edit = Screens.next(list);
        assertEquals("Take medicine", ((EditText) edit.findViewById(R.id.et_remark)).getText().toString());
        ((WheelPicker) edit.findViewById(R.id.hour)).setSelectedItemPosition(21);
        edit.getRightRippleView().performClick();
        shadowOf(list).receiveResult(change, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Screens.await(() -> Screens.item(rows, "21:05") != null);
        Screens.find(rows, list.getString(R.string.save), View.class).performClick();
        awaitSaved(() -> saved().optJSONObject(0).optInt("H") == 21);

        // deleted from its swipe menu: the robot keeps the empty placeholder only
        Screens.item(rows, "21:05").findViewById(R.id.right_menu_1).performClick();
        awaitSaved(() -> "".equals(saved().optJSONObject(0).optString("Remork")));
        assertTrue(Screens.toasted(list.getString(R.string.tips_delete_successed)));
        Screens.await(() -> loading.getStatus() == LoadingLayout.EMPTY);
    }
}
