/*
 * Remote-controls an infrared TV. Each key button's view id maps through a static table to a
 * numeric key code, and a click sends three ints through the inherited sendCommand: the device's
 * infrared type id, the device index and that code. Number keys live in a popup that is built on
 * first use and reuses the same table and click throttling. Before each send, the button's
 * RequestThrottle is asked whether the click is a rapid repeat; if not, it is locked and handed to
 * sendCommand with the command. Key clicks are refused with a toast while no serial number is set.
 */
package com.velleza.smartrobot.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
 * TV 电视调节
 *
 */
public class TvControlActivity extends BaseInfraredDeviceControlActivity {

    /**
     * Maps button view ids to the key codes sent to the TV: 25 entries numbered 1 to 25 in the
     * order they are put. The number-pad toggle and hide buttons have no entry, so their clicks
     * are branched off before any lookup, since get returns null for them.
     */
    private static final SparseArray<Integer> keyCodeMap = new SparseArray<>();

    static {
        keyCodeMap.put(R.id.btn_tv_vol_reduce, 1);
        keyCodeMap.put(R.id.btn_tv_channel_add, 2);
        keyCodeMap.put(R.id.btn_tv_menu, 3);
        keyCodeMap.put(R.id.btn_tv_channel_reduce, 4);

        keyCodeMap.put(R.id.btn_tv_vol_add, 5);
        keyCodeMap.put(R.id.btn_tv_power, 6);
        keyCodeMap.put(R.id.btn_tv_mute, 7);
        keyCodeMap.put(R.id.btn_key_num_1, 8);

        keyCodeMap.put(R.id.btn_key_num_2, 9);
        keyCodeMap.put(R.id.btn_key_num_3, 10);
        keyCodeMap.put(R.id.btn_key_num_4, 11);
        keyCodeMap.put(R.id.btn_key_num_5, 12);

        keyCodeMap.put(R.id.btn_key_num_6, 13);
        keyCodeMap.put(R.id.btn_key_num_7, 14);
        keyCodeMap.put(R.id.btn_key_num_8, 15);
        keyCodeMap.put(R.id.btn_key_num_9, 16);

        keyCodeMap.put(R.id.btn_key_num_more, 17);
        keyCodeMap.put(R.id.btn_key_num_0, 18);
        keyCodeMap.put(R.id.btn_tv_or_av, 19);
        keyCodeMap.put(R.id.btn_tv_back, 20);

        keyCodeMap.put(R.id.btn_tv_ok, 21);
        keyCodeMap.put(R.id.btn_tv_up, 22);
        keyCodeMap.put(R.id.btn_tv_left, 23);
        keyCodeMap.put(R.id.btn_tv_right, 24);

        keyCodeMap.put(R.id.btn_tv_down, 25);
    }

    /**
     * Stays null until showNumberPanel first runs, then is kept and shown again on later calls.
     */
    private PopupWindow numberPanel;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tv_control);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a panel that is on screen at destroy time is dismissed and dropped.
        if (numberPanel != null && numberPanel.isShowing()) {
            numberPanel.dismiss();
            numberPanel = null;
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The title carries the bound device's name, or the text null when there is none, giving
        // e.g. TV(null).
        toolbarTitle.setText("TV(" + (device == null ? "null" : device.getName()) + ")");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }

    //number click action
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hide button only closes the popup. Every other panel button sends its mapped
            // code, e.g. btn_key_num_5 sends 12 and btn_key_num_more sends 17.
            if (R.id.btn_key_num_hide != v.getId()) {
                // getOrCreate ties one throttle to the clicked view. A click it reports as a rapid
                // repeat is dropped; otherwise the lock is set before the send and the throttle
                // goes along with the command.
                RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
                if (requestThrottle.isRapidRepeat()) {
                    return;
                } else {
                    requestThrottle.locked = true;
                }
                // The command order is infrared type id, device index, then key code.
                sendCommand(new int[]{
                        device.getInfraredType().getId(),
                        device.getIndex(),
                        keyCodeMap.get(v.getId())
                }, requestThrottle);
            } else {
                numberPanel.dismiss();
            }
        }
    };

    private void showNumberPanel() {
        if (numberPanel == null) {
            View view = View.inflate(this, R.layout.tv_number_panel, null);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ViewUtils.findView(view, R.id.panel).getLayoutParams();
            // The panel is the configured screen width less 48dp, and four thirds as tall, with
            // integer division. For example, a 1080px screen at 3x density gives 1080 - 144 = 936
            // wide and 4 * 936 / 3 = 1248 high.
            layoutParams.width = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class) - DensityUtils.dpToPx(activity, 48.0F);
            layoutParams.height = 4 * layoutParams.width / 3;
            // The popup window spans the whole screen, while the panel inside it takes the size
            // computed above.
            numberPanel = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Digit buttons are found by resolving the resource names btn_key_num_0 to
            // btn_key_num_9 to ids at run time.
            for (int i = 0, len = 10; i < len; ++i) {
                ((StatedButton) ViewUtils.findView(view, DrawableUtils.getResourceId(activity, "id", "btn_key_num_" + i)))
                        .setOnClickListener(numberClickListener);
            }
            StatedButton moreBtn = (StatedButton) ViewUtils.findView(view, R.id.btn_key_num_more);
            StatedButton hideBtn = (StatedButton) ViewUtils.findView(view, R.id.btn_key_num_hide);
            moreBtn.setOnClickListener(numberClickListener);
            hideBtn.setOnClickListener(numberClickListener);

            // A fully transparent background drawable, together with focus and outside touch, lets
            // a touch outside the panel or the back key dismiss the popup.
            view.setFocusable(true);
            numberPanel.setOutsideTouchable(true);
            numberPanel.setFocusable(true);
            numberPanel.setBackgroundDrawable(new ColorDrawable(0));
        }

        // The toolbar title only supplies a window to attach to; CENTER places the popup in the
        // middle of the screen.
        numberPanel.showAtLocation(toolbarTitle, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onKeyClick(View v) {
        // Without an infrared device serial number, no key is sent, and that includes opening the
        // number pad.
        if (serialNumber == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_infrared_Device);
            return;
        }
        // The number button opens the pad instead of sending; every other key follows the same
        // throttled send as the pad buttons.
        if (R.id.btn_tv_num != v.getId()) {
            RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
            if (requestThrottle.isRapidRepeat()) {
                return;
            } else {
                requestThrottle.locked = true;
            }

            sendCommand(new int[]{
                    device.getInfraredType().getId(),
                    device.getIndex(),
                    keyCodeMap.get(v.getId())
            }, requestThrottle);

            return;
        }

        showNumberPanel();
    }
}
