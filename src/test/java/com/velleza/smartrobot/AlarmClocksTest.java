package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.AlarmClockAndReminderActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.SetAlarmClockAndReminderActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The robot's alarm clocks, kept on the robot: list them, add one, switch it off, edit and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class AlarmClocksTest {

    private static JSONArray held() {
        return StandInVellezaApplication.clocks.clocks;
    }

    /** Saves the clock being set up: its name and time; awaits the robot's answer. */
    private static void save(AlarmClockAndReminderActivity list, SetAlarmClockAndReminderActivity set, Intent started, String name, int hour) {
        View root = set.getWindow().getDecorView();
        ((EditText) Screens.find(root, null, EditText.class)).setText(name);
        Screens.find(root, null, TimePicker.class).setHour(hour);
        Screens.find(root, set.getString(R.string.save), Button.class).performClick();
        Screens.await(set::isFinishing);
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(set).getResultIntent());
    }

    @Test
    public void addSwitchEditAndDeleteAlarmClocks() throws Exception {
        StandInVellezaApplication.clocks.clocks = new JSONArray("[{\"Index\":1,\"Mode\":1,\"H\":7,\"S\":30,\"Weelday\":[],\"title\":\"Wake up\",\"Type\":0}]");
        MainActivity main = LoginTest.logIn();
        AlarmClockAndReminderActivity list = RemindersTest.open(main, AlarmClockAndReminderActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_alarm_clocks);
        Screens.await(() -> Screens.item(rows, "Wake up") != null);

        // added from the add button's menu: a name is needed
        list.findViewById(R.id.btn_right).performClick();
        ListView menu = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, ListView.class);
        menu.performItemClick(null, 0, 0);
        Intent add = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(-1, add.getIntExtra(SetAlarmClockAndReminderActivity.Extras.positionKey, 0));
        SetAlarmClockAndReminderActivity set = Screens.next(list);
        Screens.find(set.getWindow().getDecorView(), set.getString(R.string.save), Button.class).performClick();
        assertTrue(Screens.toasted(set.getString(R.string.tips_name_can_not_be_null)));
        save(list, set, add, "School", 6);
        Screens.await(() -> Screens.item(rows, "School") != null);
        assertEquals(2, held().length());
        assertEquals("School", held().getJSONObject(1).getString("title"));
        assertEquals(6, held().getJSONObject(1).getInt("H"));

        // switched off
        Screens.find(Screens.item(rows, "School"), null, SwitchCompat.class).performClick();
        Screens.await(() -> held().optJSONObject(1).optInt("Mode") == 0);

        // edited: another name and time
        Screens.item(rows, "School").findViewById(R.id.itemContent).performClick();
        Intent change = shadowOf(list).peekNextStartedActivityForResult().intent;
        save(list, Screens.next(list), change, "Swimming", 9);
        Screens.await(() -> Screens.item(rows, "Swimming") != null);
        assertEquals(9, held().getJSONObject(1).getInt("H"));
        assertEquals(0, held().getJSONObject(1).getInt("Mode"));

        // deleted from its swipe menu
        Screens.item(rows, "Swimming").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> Screens.item(rows, "Swimming") == null && held().length() == 1);
        assertTrue(Screens.toasted(list.getString(R.string.tips_delete_successed)));
        assertEquals("Wake up", held().getJSONObject(0).getString("title"));
    }
}
