package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.velleza.cloud.AccountArea;
import com.velleza.cloud.ActionLibraryArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.ActionListActivity;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.entity.ActionClassification;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The robot's action library: the newest recommended actions, one performed on the robot, liked and commented on.
 * (The Mandi home has no action tab or tile: the list is opened from the main screen as the older home's
 * "newest recommended" tile opens it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class ActionLibraryTest {

    private final ActionLibraryArea library = StandInVellezaApplication.actionLibrary;

    /** Taps a ripple view: its listener, which runs when the ripple's drawing ends (not drawn here), runs at once. */
    private static void tap(View view) throws Exception {
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete((RippleView) view);
    }

    @Test
    public void performLikeAndComment() throws Exception {
        MainActivity main = LoginTest.logIn();
        RobotControlTest.awaitAdvancing(() -> StandInVellezaApplication.robot.apps.containsKey(RobotCloud.LOGIN_NAME));
        ActionClassification recommended = new ActionClassification();
        recommended.Name = "\u6700\u65b0\u63a8\u8350";
        main.startActivity(new Intent(main, ActionListActivity.class).putExtra("mActionClassification", (Parcelable) recommended));
        ActionListActivity list = Screens.next(main);
        Screens.await(() -> Screens.item(list.getWindow().getDecorView(), "Wave hello") != null);
        tap(Screens.item(list.getWindow().getDecorView(), "Wave hello"));
        ActionPlayActivity1 play = Screens.next(list);

        // an action picked in the page's list becomes the one shown, performed, liked and commented on
        Screens.await(() -> Screens.item(play.getWindow().getDecorView(), "Little swan") != null);
        tap(Screens.item(play.getWindow().getDecorView(), "Little swan"));
        Screens.await(() -> "Little swan".contentEquals(((TextView) play.findViewById(R.id.toolbar_title)).getText()));
        play.findViewById(R.id.btn_action_send).performClick();
        RobotControlTest.awaitAdvancing(() -> Screens.toasted(play.getString(R.string.tips_send_successed)));
        assertEquals("name:Little swan;id:act2", StandInVellezaApplication.actions.performed.get(0));

        play.findViewById(R.id.btn_praise).performClick();
        TextView likes = play.findViewById(R.id.tv_praise_count);
        Screens.await(() -> "3".contentEquals(likes.getText()));
        assertEquals(3, library.actions.get(1).getInt("FabulousCount"));

        // a blank comment is refused and the next one still goes
        EditText field = play.findViewById(R.id.et_comment_enter);
        field.setText("   ");
        play.findViewById(R.id.btn_comment_send).performClick();
        for (String text : new String[] {"So cute!", "Again!"}) {
            field.setText(text);
            play.findViewById(R.id.btn_comment_send).performClick();
            Screens.await(() -> field.length() == 0 && Screens.find(play.getWindow().getDecorView(), text, TextView.class) != null);
        }
        assertEquals(2, library.comments.size());
        JSONObject comment = library.comments.get(0);
        assertEquals("act2", comment.getString("Robot_DZ_Id"));
        assertEquals(RobotCloud.LOGIN_NAME, comment.getString("CreateUser"));
    }

    /** Logs in a user with no robot bound: the main screen keeps its four tabs. */
    static MainActivity logInWithoutARobot() throws Exception {
        AccountArea.Account account = new AccountArea.Account();
        account.loginName = account.phone = "13900000009";
        account.password = "123456";
        StandInVellezaApplication.accounts.accounts.put(account.loginName, account);
        LoginActivity login = LoginTest.start();
        LoginTest.enter(login, account.loginName, account.password);
        return Screens.next(login);
    }

    /** The Action tab (ActionsFragment and its pages) is shown only with a robot: without one it is refused. */
    @Test
    public void actionTabNeedsARobot() throws Exception {
        MainActivity main = logInWithoutARobot();
        main.findViewById(R.id.btn_action).performClick();
        assertTrue(Screens.toasted(main.getString(R.string.tips_no_controled_device)));
        assertNull(Screens.find(main.getWindow().getDecorView(), main.getString(R.string.local_action), TextView.class));
    }
}
