package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.AboutActivity;
import com.velleza.smartrobot.activity.FeedbackActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.RankingAllActivity;
import com.velleza.smartrobot.activity.RankingPersonalActivity;
import com.velleza.smartrobot.activity.SettingActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.fragment.MeFragment;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab's settings (feedback, about and the update check, log-out) and usage statistics (the robot's rank, the full ranking). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class SettingsTest {

    /** Opens the Me tab and the page behind one of its rows (a ripple view, whose listener runs when its ripple ends). */
    private static MeFragment me(MainActivity main, int row) {
        main.findViewById(R.id.btn_my).performClick();
        MeFragment me = (MeFragment) main.fragments[1];
        Screens.await(() -> me.getView() != null);
        me.onComplete((RippleView) me.getView().findViewById(row));
        return me;
    }

    /** The send threads of the MQTT engines now running. */
    private static Set<Thread> senders() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals(MqttIotEngine.class.getName() + "$1")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void settingsFeedbackAboutAndLogOut() throws Exception {
        Set<Thread> before = senders();
        MainActivity main = LoginTest.logIn();
        me(main, R.id.btn_setting);
        SettingActivity settings = Screens.next(main);
        Screens.find(settings.getWindow().getDecorView(), settings.getString(R.string.feedback), TextView.class).performClick();
        FeedbackActivity feedback = Screens.next(settings);
        Button send = feedback.findViewById(R.id.btn_send);
        send.performClick();
        assertTrue(Screens.toasted(feedback.getString(R.string.hint_feedback)));
        EditText text = feedback.findViewById(R.id.et_feedback);
        text.setText("The robot's 'story' button is slow");
        send.performClick();
        Screens.await(() -> Screens.toasted(feedback.getString(R.string.tips_feedback_submited)));
        assertEquals("", text.getText().toString());
        JSONObject sent = StandInVellezaApplication.feedback.feedbacks.get(0);
        assertEquals(RobotCloud.LOGIN_NAME, sent.getString("LoginName"));
        assertTrue(sent.getString("Content").endsWith("The robot's 'story' button is slow"));

        Screens.find(settings.getWindow().getDecorView(), settings.getString(R.string.about), TextView.class).performClick();
        AboutActivity about = Screens.next(settings);
        TextView version = about.findViewById(R.id.curent_vision);
        assertEquals(about.getString(R.string.current_version) + ":1.0", version.getText().toString());
        version.performClick();
        Screens.await(() -> Screens.toasted("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c"));

        // log-out releases the robot connection: its send thread ends quietly
        Set<Thread> sender = senders();
        sender.removeAll(before);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Screens.find(settings.getWindow().getDecorView(), settings.getString(R.string.logout), Button.class).performClick();
        assertTrue(Screens.next(settings) instanceof LoginActivity);
        assertFalse(VellezaConfig.isUserLoggedIn());
        Screens.await(() -> !sender.isEmpty() && sender.stream().noneMatch(Thread::isAlive));
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void usageStatisticsAndRanking() throws Exception {
        MainActivity main = LoginTest.logIn();
        me(main, R.id.btn_data_statistics);
        RankingPersonalActivity personal = Screens.next(main);
        View page = personal.getWindow().getDecorView();
        Screens.await(() -> Screens.find(page, "2", TextView.class) != null);
        assertTrue(Screens.texts(page).contains("1.5H"));
        Screens.find(page, personal.getString(R.string.label_ranking), Button.class).performClick();
        RankingAllActivity all = Screens.next(personal);
        ListView ranking = all.findViewById(R.id.listView_all_ranking);
        Screens.await(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() == 3);
        View second = ranking.getAdapter().getView(1, null, ranking);
        assertEquals("MD00******0001", ((TextView) second.findViewById(R.id.textView_id)).getText().toString());
        assertEquals("1.5H", ((TextView) second.findViewById(R.id.textView_UseAllTime)).getText().toString());
    }
}
