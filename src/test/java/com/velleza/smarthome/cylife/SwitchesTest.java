package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.item;
import static com.velleza.robot.mandi.Screens.listItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;
import com.quavarel.mobile.sdk.dev.Socket;
import com.quavarel.mobile.sdk.dev.TouchSwitch;
import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SocketControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.TouchSwitchControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.WiseCurtainControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.WiseCurtainSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Socket, touch switch and curtain pages from the home page's list, and a command the hub refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class SwitchesTest {

    private SmartHomeActivity activity;

    @Test
    public void socketTouchSwitchAndCurtain() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();

        View page = open("Socket", SocketControlFragment.class);
        page.findViewById(R.id.btn_power).performClick();
        Screens.await(() -> ((Socket) DeviceMgr.getDeviceById("202")).getSwitchStatus() == SwitchStatus.ON);
        assertEquals("", ((Button) page.findViewById(R.id.btn_power)).getText().toString());
        back();

        page = open("Touch switch", TouchSwitchControlFragment.class);
        TextView key1 = page.findViewById(R.id.tv_key_name1);
        Screens.await(() -> key1.getText().toString().equals("Lamp(Channel 1)"));
        // the key names come first, then the page queries the keys' states: let that finish
        long queried = System.currentTimeMillis() + 1000;
        Screens.await(() -> System.currentTimeMillis() > queried);
        SwitchCompat switch1 = page.findViewById(R.id.switch_key1);
        switch1.performClick();
        Screens.await(() -> ((TouchSwitch) DeviceMgr.getDeviceById("220")).getSwitchStatus1() == SwitchStatus.ON);
        back();
        // the page opened again shows the keys it queries
        page = open("Touch switch", TouchSwitchControlFragment.class);
        SwitchCompat reopened1 = page.findViewById(R.id.switch_key1);
        SwitchCompat reopened2 = page.findViewById(R.id.switch_key2);
        Screens.await(() -> reopened1.isChecked());
        assertFalse(reopened2.isChecked());
        back();

        page = open("Curtain", WiseCurtainControlFragment.class);
        drag(page.findViewById(R.id.mSeekBar), 0.6f);
        String succeeded = activity.getString(R.string.cy_tips_operate_successed);
        Screens.await(() -> succeeded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, ((WiseCurtain) DeviceMgr.getDeviceById("221")).getOpenPercentage());
        back();
        // the page opened again shows the position it queries
        page = open("Curtain", WiseCurtainControlFragment.class);
        SeekBar reopened = page.findViewById(R.id.mSeekBar);
        Screens.await(() -> reopened.getProgress() == 60);
        WiseCurtain curtain = (WiseCurtain) DeviceMgr.getDeviceById("221");
        assertEquals(60, curtain.getOpenPercentage());
        assertEquals(SwitchStatus.ON, curtain.getSwitchStatus());

        // the curtain settings from the page's menu
        activity.findViewById(R.id.btn_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(menu, activity.getString(R.string.cy_curtain_settings)) != null);
        item(menu, activity.getString(R.string.cy_curtain_settings)).performClick();
        Screens.await(() -> current() instanceof WiseCurtainSettingFragment && current().getView() != null);
        ShadowToast.reset();
        current().getView().findViewById(R.id.btn_curtain_enable_hand_pull).performClick();
        Screens.await(() -> succeeded.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedCommandShowsTheSdkMessage() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        View page = open("Study socket", SocketControlFragment.class);
        page.findViewById(R.id.btn_power).performClick();
        Screens.await(() -> ErrorMessages.getMessage(404).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFF", ((Button) page.findViewById(R.id.btn_power)).getText().toString());
        assertNotEquals(SwitchStatus.ON, ((Socket) DeviceMgr.getDeviceById("222")).getSwitchStatus());
    }

    /** Opens the device's page from the home page's list (scrolled to it); returns the page's view. */
    private View open(String name, Class<? extends Fragment> pageClass) {
        Screens.await(() -> current() instanceof MainFragment && listItem(current(), name) != null);
        listItem(current(), name).performClick();
        Screens.await(() -> pageClass.isInstance(current()) && current().getView() != null);
        return current().getView();
    }

    /** A finger put on the seek bar and lifted at fraction of its track. */
    private static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Back to the page below (Robolectric's Activity.onBackPressed only finishes). */
    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
