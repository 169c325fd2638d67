package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.CurriculumScheduleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.UpdateCurriculumTimeActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.view.CurriculumLayout;
import com.velleza.smartrobot.view.StatedButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The child's class timetable on the robot, kept in the robot cloud: a class of the week, the times of a lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class TimetableTest {

    /** The week's button showing this text, once the week has been drawn with it. */
    private static View drawn(CurriculumLayout week, String text) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888));
        View[] found = new View[1];
        Screens.await(() -> {
            week.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
            return (found[0] = Screens.find(week, text, StatedButton.class)) != null;
        });
        return found[0];
    }

    private static JSONObject lesson(int index) throws Exception {
        return StandInVellezaApplication.timetables.timetables.get(RobotCloud.ROBOT_SERIAL)
                .getJSONArray("SHX520_ClassInfoEntity").getJSONObject(index);
    }

    /** The visible wheels of the latest dialog: start hour and minute, end hour and minute. */
    private static List<WheelPicker> wheels(View view, List<WheelPicker> found) {
        if (view instanceof WheelPicker && view.getVisibility() == View.VISIBLE) {
            found.add((WheelPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void setTimes(UpdateCurriculumTimeActivity times, int lesson, int... hourMinutes) {
        ListView list = times.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(lesson, null, list), lesson, lesson);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WheelPicker> wheels = wheels(dialog.getWindow().getDecorView(), new ArrayList<WheelPicker>());
        for (int i = 0; i < 4; i++) {
            wheels.get(i).setSelectedItemPosition(hourMinutes[i]);
        }
        dialog.findViewById(R.id.btn_accept).performClick();
    }

    @Test
    public void classOfTheWeekAndLessonTimes() throws Exception {
        MainActivity main = LoginTest.logIn();
        CurriculumScheduleActivity page = RemindersTest.open(main, CurriculumScheduleActivity.class);
        CurriculumLayout week = page.findViewById(R.id.mCurriculumLayout);

        // an empty week: its first class is named (a name is needed), then the timetable is saved
        drawn(week, page.getString(R.string.none_course)).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.et_name)).setText("");
        info.findViewById(com.velleza.robot.mandi.R.id.btn_ok).performClick();
        assertTrue(Screens.toasted(page.getString(R.string.tips_name_can_not_be_null)));
        ((EditText) info.findViewById(R.id.et_name)).setText("Maths");
        info.findViewById(com.velleza.robot.mandi.R.id.btn_ok).performClick();
        drawn(week, "Maths");
        page.findViewById(R.id.btn_submit).performClick();
        Screens.await(() -> StandInVellezaApplication.timetables.timetables.containsKey(RobotCloud.ROBOT_SERIAL)
                && Screens.toasted(page.getString(R.string.tips_operate_successed)));
        assertEquals("Maths", lesson(0).getString("D1"));

        // the first lesson's times: from its number, the button with its times opens the lesson times page
        drawn(week, "1").performClick();
        View container = page.findViewById(R.id.mCurriculumLayoutContainer);
        Screens.await(() -> Screens.find(container, "00:00 ~ 00:00", StatedButton.class) != null);
        Screens.find(container, "00:00 ~ 00:00", StatedButton.class).performClick();
        Intent open = shadowOf(page).peekNextStartedActivityForResult().intent;
        UpdateCurriculumTimeActivity times = Screens.next(page);
        setTimes(times, 0, 9, 0, 8, 40);
        assertTrue(Screens.toasted(times.getString(R.string.tips_invalid_duration)));
        setTimes(times, 0, 8, 0, 8, 40);
        setTimes(times, 1, 7, 30, 9, 10);
        times.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.toasted(times.getString(R.string.tips_invalid_time)));
        // the same hour as the first lesson's end (08:40): starting at 08:20 still overlaps it
        ShadowToast.reset();
        setTimes(times, 1, 8, 20, 9, 10);
        times.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.toasted(times.getString(R.string.tips_invalid_time)));
        setTimes(times, 1, 8, 50, 9, 30);
        times.findViewById(R.id.btn_right).performClick();
        Screens.await(() -> times.isFinishing());
        assertEquals(8, lesson(0).getInt("Start_H"));
        assertEquals(40, lesson(0).getInt("End_M"));
        assertEquals(50, lesson(1).getInt("Start_M"));
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(times).getResultIntent());
        Screens.await(() -> Screens.find(container, "08:00 ~ 08:40", StatedButton.class) != null);
    }
}
