/*
 * Infrared fan remote screen. Each key press maps the button's view id through keyCodeMap to a key
 * code. It then passes sendCommand the triple of infrared type id, device index and key code,
 * throttled per view by RequestThrottle. A lazily built popup offers digit keys 1 to 9 that send
 * the same way. On the first pre-draw pass a listener splits the screen height left below the
 * toolbar 2:1 between the container's first two children.
 */
package com.velleza.smartrobot.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.DrawableUtils;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;

/**
 * @Description: 机器人风扇遥控器，遥控器，按键直接发射红外信号
 */

public class FanControlActivity extends BaseInfraredDeviceControlActivity {

    private PopupWindow numberPanel;
    /**
     * Stays true until the first pre-draw pass has sized the layout, so the resize runs only once.
     */
    private boolean layoutPending = true;
    private ViewGroup container;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle bundle) {
        setContentView(R.layout.activity_fan_control);
        container = (ViewGroup) ViewUtils.findView(this, R.id.mContainer);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The title is the fan label followed by the bound device's name in parentheses.
        toolbarTitle.setText(getString(R.string.fan) + "(" + device.getName() + ")");
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);

        // The toolbar's height is only known once layout has run, so the split waits for pre-draw.
        // With a screen height of 1920 and a toolbar of 168, spaceLeft is 1752, giving 1168 and
        // 584.
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (toolbar.getViewTreeObserver().isAlive() && layoutPending) {
                    layoutPending = false;

                    View c0 = container.getChildAt(0);
                    View c1 = container.getChildAt(1);

                    int spaceLeft = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenHeight, Integer.class)
                            - toolbar.getHeight();

                    ((LinearLayout.LayoutParams) c0.getLayoutParams()).height = spaceLeft * 2 / 3;
                    ((LinearLayout.LayoutParams) c1.getLayoutParams()).height = spaceLeft / 3;

                    toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass, so the next pass draws with the
                // new heights.
                return false;
            }
        });
    }

    /**
     * The popup is built on first use and then reused while it exists.
     */
    private void showNumberPanel() {
        if (numberPanel == null) {
            View panelView = View.inflate(this, R.layout.tv_number_panel, null);
            View panel = ViewUtils.findView(panelView, R.id.panel);

            // 计算布局宽高
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
            // The panel is the screen width minus 48dp, with height four thirds of that width. For
            // example, 1080 px minus 144 px (48dp at density 3) gives 936 px wide and 1248 px
            // high.
            lp.width = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class) - DensityUtils.dpToPx(activity, 48.0F);
            lp.height = 4 * lp.width / 3;

            // -1 is MATCH_PARENT, so the popup covers the window and the panel sits inside it.
            numberPanel = new PopupWindow(panelView, -1, -1);

            // 配置按键
            for (int i = 0; i < 10; i++) {
                // Digit button ids are looked up by name, "btn_key_num_" plus the digit.
                int btnId = DrawableUtils.getResourceId(activity, "id", "btn_key_num_" + i);
                StatedButton numBtn = (StatedButton) ViewUtils.findView(panelView, btnId);
                numBtn.setOnClickListener(keyListener);
            }

            StatedButton key_more = (StatedButton) ViewUtils.findView(panelView, R.id.btn_key_num_more);
            StatedButton key_hide = (StatedButton) ViewUtils.findView(panelView, R.id.btn_key_num_hide);

            StatedButton pt_0 = (StatedButton) ViewUtils.findView(panelView, R.id.btn_key_num_0);
            // Digit 0 and the "more" key stay hidden; keyCodeMap has no entry for digit 0.
            pt_0.setVisibility(View.GONE);
            key_more.setVisibility(View.GONE);

            key_hide.setOnClickListener(keyListener);

            panelView.setFocusable(true);
            numberPanel.setOutsideTouchable(true);
            numberPanel.setFocusable(true);
            // A background drawable is set together with outside-touchable, so a tap outside the
            // panel dismisses it.
            numberPanel.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        // toolbarTitle only supplies the window to attach to; Gravity.CENTER centres the popup in
        // it.
        numberPanel.showAtLocation(toolbarTitle, Gravity.CENTER, 0, 0);
    }

    private View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The hide key closes the popup and sends nothing.
            if (R.id.btn_key_num_hide == v.getId()) {
                FanControlActivity.this.numberPanel.dismiss();
            } else {
                // The throttle is per view, so a rapid repeat on the same key is ignored. The
                // throttle is locked and then handed to sendCommand with the command.
                RequestThrottle throttle = RequestThrottle.getOrCreate(v);
                if (throttle.isRapidRepeat()) {
                    return;
                }
                throttle.locked = true;
                // Any key sent here needs an entry in keyCodeMap, because the Integer lookup is
                // unboxed into an int array.
                sendCommand(new int[]{
                        device.getInfraredType().getId(),
                        device.getIndex(),
                        keyCodeMap.get(v.getId())
                }, throttle);
            }
        }
    };

    @Override
    public void onKeyClick(View v) {
        // With no infrared device bound, only a toast is shown, and the number popup does not open
        // either.
        if (serialNumber == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_infrared_Device);
            return;
        }

        // The number key opens the digit popup instead of sending a code.
        if (R.id.btn_fan_num == v.getId()) {
            showNumberPanel();
        } else {
            RequestThrottle throttle = RequestThrottle.getOrCreate(v);
            if (throttle.isRapidRepeat()) {
                return;
            }
            throttle.locked = true;

            sendCommand(new int[]{
                    device.getInfraredType().getId(),
                    device.getIndex(),
                    keyCodeMap.get(v.getId())
            }, throttle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the popup here keeps its window from outliving the activity.
        if (numberPanel != null && numberPanel.isShowing()) {
            numberPanel.dismiss();
            numberPanel = null;
        }
    }

    /**
     * Maps each remote button's view id to the key code sent for it.
     */
    private static final SparseArray<Integer> keyCodeMap = new SparseArray<>();

    static {
        keyCodeMap.put(R.id.btn_fan_switch, 1);
        keyCodeMap.put(R.id.btn_fan_low_speed, 20);
        keyCodeMap.put(R.id.btn_fan_middle_speed, 21);
        keyCodeMap.put(R.id.btn_fan_high_speed, 22);
        keyCodeMap.put(R.id.btn_fan_refrigeration, 18);
        keyCodeMap.put(R.id.btn_fan_sleep, 17);
        keyCodeMap.put(R.id.btn_fan_mode, 4);
        keyCodeMap.put(R.id.btn_fan_timer, 5);
        keyCodeMap.put(R.id.btn_fan_shake, 3);
        keyCodeMap.put(R.id.btn_fan_light, 6);
        keyCodeMap.put(R.id.btn_fan_wind, 19);
        keyCodeMap.put(R.id.btn_key_num_1, 8);
        keyCodeMap.put(R.id.btn_key_num_2, 9);
        keyCodeMap.put(R.id.btn_key_num_3, 10);
        keyCodeMap.put(R.id.btn_key_num_4, 11);
        keyCodeMap.put(R.id.btn_key_num_5, 12);
        keyCodeMap.put(R.id.btn_key_num_6, 13);
        keyCodeMap.put(R.id.btn_key_num_7, 14);
        keyCodeMap.put(R.id.btn_key_num_8, 15);
        keyCodeMap.put(R.id.btn_key_num_9, 16);
        keyCodeMap.put(R.id.btn_fan_anion, 7);
    }
}
