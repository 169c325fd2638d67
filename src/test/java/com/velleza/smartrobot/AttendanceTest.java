package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velleza.cloud.AttendanceArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.AttendanceRecordActivity;
import com.velleza.smartrobot.activity.KqDepartmentListActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.fragment.HomeFragmentMandi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Kindergarten attendance on the home tab: today's counts, the late and absent children, a class's punches; a parent's view of the child's punches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class AttendanceTest {

    @Test
    public void dailyStatisticsMarksAndClassRecords() throws Exception {
        // the kindergarten's own account, an authorized user of the robot
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, AttendanceArea.KINDERGARTEN, RobotCloud.PASSWORD);
        MainActivity main = Screens.next(login);
        Screens.await(() -> home(main) != null && home(main).getView() != null);
        RecyclerView days = home(main).getView().findViewById(R.id.rv_edu_content);
        Screens.await(() -> days.getChildCount() > 0);
        View today = days.getChildAt(0);
        assertEquals("3", text(today, R.id.tv_all_persons));
        assertEquals("2", text(today, R.id.tv_attendance_persons));
        assertEquals("1", text(today, R.id.tv_absent_persons));
        assertEquals("1", text(today, R.id.tv_late_count));
        assertEquals("1", text(today, R.id.tv_leave_count));
        assertEquals("1", text(today, R.id.tv_tp_count));

        ((View) today.findViewById(R.id.tv_late_count).getParent()).performClick();
        AttendanceRecordActivity late = Screens.next(main);
        Screens.await(() -> Screens.texts(late.findViewById(R.id.mRecyclerView)).contains("Ben"));
        ((View) today.findViewById(R.id.tv_absent_persons).getParent()).performClick();
        AttendanceRecordActivity absent = Screens.next(main);
        Screens.await(() -> Screens.texts(absent.findViewById(R.id.mRecyclerView)).contains("Cat"));
        assertFalse(Screens.texts(absent.findViewById(R.id.mRecyclerView)).contains("Ben"));

        today.performClick();
        KqDepartmentListActivity classes = Screens.next(main);
        Screens.await(() -> Screens.find(classes.getWindow().getDecorView(), "Class 1", TextView.class) != null);
        View item = Screens.find(classes.getWindow().getDecorView(), "Class 1", TextView.class);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        AttendanceRecordActivity records = Screens.next(classes);
        RecyclerView punches = records.findViewById(R.id.mRecyclerView);
        Screens.await(() -> Screens.texts(punches).contains("Ben"));
        assertTrue(Screens.texts(punches).contains("Amy"));
        assertTrue(Screens.texts(punches).contains("08:10"));
        assertFalse(Screens.texts(punches).contains("Cat"));
    }

    @Test
    public void parentSeesTheChildsPunches() throws Exception {
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, AttendanceArea.PARENT, AttendanceArea.PARENT_PASSWORD);
        MainActivity main = Screens.next(login);
        Screens.await(() -> home(main) != null && home(main).getView() != null);
        View page = home(main).getView();
        Screens.await(() -> Screens.texts(page).contains("S002"));
        assertTrue(Screens.texts(page).contains("Ben\n"));
        TextView today = ((RecyclerView) page.findViewById(R.id.rv_edu_content)).getChildAt(0).findViewById(R.id.tv_kq_recordList);
        assertTrue(today.getText().toString().contains("37.8") && today.getText().toString().contains("15:00:00   37.6"));
        assertEquals(2, ((Spanned) today.getText()).getSpans(0, today.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void parentWhoseChildHasNoRecordSeesAnEmptyPage() throws Exception {
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, AttendanceArea.PARENT, AttendanceArea.PARENT_PASSWORD);
        Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // logged in, but the kindergarten has no record of the child any more: the child's info is an empty list
        StandInVellezaApplication.attendance.children.remove(1);
        MainActivity main = Screens.next(login);
        Screens.await(() -> home(main) != null && home(main).getView() != null);
        View page = home(main).getView();

        // the page pulled down: it asks again, and stops refreshing once answered
        SwipeRefreshLayout pull = page.findViewById(R.id.mRefreshLayout);
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
        assertTrue(pull.isRefreshing());
        Screens.await(() -> !pull.isRefreshing());
        assertFalse(Screens.texts(page).contains("Ben"));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_edu_content)).getChildCount());
    }

    private static HomeFragmentMandi home(MainActivity main) {
        for (Fragment f : main.fragments) {
            if (f instanceof HomeFragmentMandi) {
                return (HomeFragmentMandi) f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
