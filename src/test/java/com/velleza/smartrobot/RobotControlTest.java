package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleza.cloud.RobotCloud;
import com.velleza.robot.RobotActions;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.ActionControlActivity;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.EduResourcePlayActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.OneKeyRechargeActivity;
import com.velleza.smartrobot.activity.PigletControlActivity;
import com.velleza.smartrobot.activity.RobotVoiceActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.entity.RobotActionInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Moving the bound robot with buttons, the piglet's moves, sending it to its charger and having it speak typed
 * text; the robot screens' checks for a user without a robot. (The Mandi home has no tiles for these screens: they are opened from the main screen as the other homes'
 * tiles open them.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class RobotControlTest {

    private final RobotActions robot = StandInVellezaApplication.actions;

    /** Logs in, awaits the robot connection (the robot has heard from the app) and opens the screen. */
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        MainActivity main = LoginTest.logIn();
        awaitAdvancing(() -> StandInVellezaApplication.robot.apps.containsKey(RobotCloud.LOGIN_NAME));
        main.startActivity(new Intent(main, type));
        return Screens.next(main);
    }

    /** Awaits the condition while the clock moves on (the app's callbacks and timeouts run on it). */
    static void awaitAdvancing(BooleanSupplier condition) {
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void driveWithButtons() throws Exception {
        ActionControlActivity control = open(ActionControlActivity.class);
        View up = control.findViewById(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN);
        Screens.await(() -> robot.performed.contains("\u524d\u8fdb"));
        touch(up, MotionEvent.ACTION_UP);
        Screens.await(() -> robot.performed.contains("\u505c\u6b62"));
    }

    @Test
    public void movePiglet() throws Exception {
        PigletControlActivity piglet = open(PigletControlActivity.class);
        piglet.findViewById(R.id.button_action_up).performClick();
        awaitAdvancing(() -> Screens.toasted(piglet.getString(R.string.tips_send_successed)));
        assertEquals("front", new JSONObject(robot.performed.get(0)).getString("action"));
    }

    @Test
    public void sendToCharger() throws Exception {
        OneKeyRechargeActivity recharge = open(OneKeyRechargeActivity.class);
        TextView tips = recharge.findViewById(com.velleza.robot.mandi.R.id.tv_tips);
        Screens.await(() -> recharge.findViewById(R.id.container_electricity).isEnabled());
        recharge.findViewById(R.id.container_electricity).performClick();
        Screens.await(() -> recharge.getString(R.string.charging).contentEquals(tips.getText()));
        assertEquals(0x09, StandInVellezaApplication.robot.charging);
        recharge.findViewById(R.id.container_electricity).performClick();
        assertTrue(Screens.toasted(recharge.getString(R.string.tips_charging_not_exit)));
    }

    @Test
    public void speakTypedText() throws Exception {
        RobotVoiceActivity voice = open(RobotVoiceActivity.class);
        EditText text = voice.findViewById(R.id.et_robot_voice);
        text.setText("Time for bed");
        voice.findViewById(R.id.bt_robot_voice).performClick();
        Screens.await(() -> robot.spoken.contains("Time for bed"));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void checksWithoutARobot() throws Exception {
        MainActivity main = ActionLibraryTest.logInWithoutARobot();

        // playing content, performing, liking and commenting on an action need a robot
        EduResource album = new EduResource();
        album.id = "a1";
        album.name = "Twinkle Twinkle";
        main.startActivity(new Intent(main, EduResourcePlayActivity.class).putExtra("Key_CurEduResource", album));
        EduResourcePlayActivity play = Screens.next(main);
        play.findViewById(R.id.btn_play).performClick();
        assertTrue(Screens.toasted(play.getString(R.string.tips_no_controled_device)));

        RobotActionInfo wave = new RobotActionInfo();
        wave._id = "act1";
        wave.Name = "Wave hello";
        wave.Img_url = "";
        main.startActivity(new Intent(main, ActionPlayActivity1.class)
                .putParcelableArrayListExtra("mRobotActionInfoList", new ArrayList<RobotActionInfo>(Arrays.asList(wave))));
        ActionPlayActivity1 action = Screens.next(main);
        ShadowToast.reset();
        action.findViewById(R.id.btn_action_send).performClick();
        assertTrue(Screens.toasted(action.getString(R.string.tips_no_controled_device)));
        ShadowToast.reset();
        action.findViewById(R.id.btn_praise).performClick();
        assertTrue(Screens.toasted(action.getString(R.string.tips_no_controled_device)));
        assertEquals(5, StandInVellezaApplication.actionLibrary.actions.get(0).getInt("FabulousCount"));
        assertTrue(robot.performed.isEmpty());
    }
}
