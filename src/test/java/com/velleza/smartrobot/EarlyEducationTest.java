package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velleza.robot.RobotActions;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.EarlyEducationActivity;
import com.velleza.smartrobot.activity.EduResourceListActivity;
import com.velleza.smartrobot.activity.EduResourcePlayActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.SecondLevelClassificationListActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.fragment.EarlyEducationWithMoreFunctionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Children's audio content from the content service: its categories, a category's albums and an album's chapters,
 * one played on the robot and stopped. (The Mandi home has no tile for it: the content screens are opened from the
 * main screen as the other homes' "more" tile opens them.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class EarlyEducationTest {

    private final RobotActions robot = StandInVellezaApplication.actions;

    /** The view with this text under the activity's window, once shown. */
    private static TextView shown(android.app.Activity activity, String text) {
        View page = activity.getWindow().getDecorView();
        Screens.await(() -> Screens.find(page, text, TextView.class) != null);
        return Screens.find(page, text, TextView.class);
    }

    @Test
    public void browseAndPlayOnTheRobot() throws Exception {
        EarlyEducationActivity categories = RobotControlTest.open(EarlyEducationActivity.class);
        ((View) shown(categories, "\u6545\u4e8b").getParent()).findViewById(R.id.iv_icon).performClick();
        SecondLevelClassificationListActivity stories = Screens.next(categories);
        ((View) shown(stories, "Fairy tales").getParent()).findViewById(R.id.iv_icon).performClick();
        EduResourceListActivity albums = Screens.next(stories);
        shown(albums, "The Three Little Pigs");
        Screens.item(albums.getWindow().getDecorView(), "The Three Little Pigs").performClick();
        EduResourcePlayActivity play = Screens.next(albums);
        shown(play, "Little Pig 2");
        Screens.item(play.getWindow().getDecorView(), "Little Pig 2").performClick();

        play.findViewById(R.id.btn_play).performClick();
        RobotControlTest.awaitAdvancing(() -> Screens.toasted(play.getString(R.string.tips_send_successed)));
        assertEquals("a2", robot.playing.getString("resId"));
        assertEquals("a2-2", robot.playing.getString("chapterId"));
        assertEquals(2, robot.playing.getInt("chapter_no"));

        Thread.sleep(300); // the buttons ignore clicks repeated within 250 ms
        play.findViewById(R.id.btn_stop).performClick();
        RobotControlTest.awaitAdvancing(() -> robot.playing == null);
    }

    /** The early-education tab of a user with no robot: the week's hot list, most played first; one album opened. */
    @Test
    public void hotList() throws Exception {
        MainActivity main = ActionLibraryTest.logInWithoutARobot();
        main.findViewById(R.id.btn_early_edu).performClick();
        View hot = ((EarlyEducationWithMoreFunctionsFragment) main.fragments[2]).getEduContentViews().get(0);
        RobotControlTest.awaitAdvancing(() -> Screens.item(hot, "Twinkle Twinkle") != null); // shown 250 ms after the answer
        String texts = Screens.texts(hot);
        assertTrue(texts, texts.indexOf("The Three Little Pigs") < texts.indexOf("Twinkle Twinkle"));
        Screens.item(hot, "The Three Little Pigs").performClick();
        EduResourcePlayActivity play = Screens.next(main);
        shown(play, "Little Pig 2");

        // from the page of the album without chapters, the list's other album: all its chapters, more than the list's rows
        Screens.item(hot, "Twinkle Twinkle").performClick();
        EduResourcePlayActivity twinkle = Screens.next(main);
        shown(twinkle, "The Three Little Pigs");
        Screens.item(twinkle.getWindow().getDecorView(), "The Three Little Pigs").performClick();
        shown(twinkle, "Little Pig 2");
        Screens.recyclerView(twinkle.getWindow().getDecorView()).scrollBy(0, 300); // the last one is below
        shown(twinkle, "Little Pig 3");
    }
}
