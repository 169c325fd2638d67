/*
 * Remote-control screen for an infrared DVD device. A static table maps each button id to a key
 * number, and onKeyClick sends that number, with the device's infrared type id and index, through
 * the base class's sendCommand. Before the first draw it splits the height below the toolbar
 * between the two children of mContainer in a 3:2 ratio.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

public class DvdControlActivity extends BaseInfraredDeviceControlActivity {

    /**
     * Maps a button view id to the key number sent as the third element of each command; every
     * button routed to onKeyClick needs an entry here.
     */
    private static final SparseArray<Integer> keyCodeMap = new SparseArray<>();

    static {
        keyCodeMap.put(R.id.btn_dvd_switch_storehouse, 17);
        keyCodeMap.put(R.id.btn_dvd_power, 6);
        keyCodeMap.put(R.id.btn_dvd_fast_forward, 10);
        keyCodeMap.put(R.id.btn_dvd_fast_backward, 8);
        keyCodeMap.put(R.id.btn_dvd_previous, 11);
        keyCodeMap.put(R.id.btn_dvd_next, 13);
        keyCodeMap.put(R.id.btn_dvd_play, 9);
        keyCodeMap.put(R.id.btn_dvd_pause, 15);
        keyCodeMap.put(R.id.btn_dvd_mute, 7);
        keyCodeMap.put(R.id.btn_dvd_sy, 14);
        keyCodeMap.put(R.id.btn_dvd_back, 19);
        keyCodeMap.put(R.id.btn_dvd_menu, 18);
        keyCodeMap.put(R.id.btn_dvd_title, 16);
        keyCodeMap.put(R.id.btn_dvd_stop, 12);
        keyCodeMap.put(R.id.btn_dvd_ok, 3);
        keyCodeMap.put(R.id.btn_dvd_up, 2);
        keyCodeMap.put(R.id.btn_dvd_left, 1);
        keyCodeMap.put(R.id.btn_dvd_right, 5);
        keyCodeMap.put(R.id.btn_dvd_down, 4);
    }

    private ViewGroup container;
    private boolean firstLayout = true;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dvd_control);
        container = (ViewGroup) ViewUtils.findView(this, R.id.mContainer);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The title shows "DVD(null)" when no device is set.
        toolbarTitle.setText("DVD(" + (device == null ? "null" : device.getName()) + ")");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // firstLayout makes the resize run only once, at the first pre-draw after the
                // toolbar has a height.
                if (toolbar.getViewTreeObserver().isAlive() && firstLayout) {
                    firstLayout = false;
                    View parent1 = container.getChildAt(0);
                    View parent2 = container.getChildAt(1);
                    int h = (int) VellezaConfig.getConfig(VellezaConfig.Config.ScreenHeight, Integer.class);
                    // Example: a screen height of 1920 and a toolbar of 168 leave 1752, which
                    // gives 1051 and 700 after integer truncation, so the two parts can total a
                    // pixel less than h.
                    h = h - toolbar.getHeight();
                    ((LinearLayout.LayoutParams) parent1.getLayoutParams()).height = h * 3 / 5;
                    ((LinearLayout.LayoutParams) parent2.getLayoutParams()).height = h * 2 / 5;
                    toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels this draw pass, so the first frame drawn already uses
                // the new heights.
                return false;
            }
        });
    }

    @Override
    public void onKeyClick(View v) {
        // Without a serial number there is no infrared device to address, so the tap only shows a
        // hint.
        if (serialNumber == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_infrared_Device);
            return;
        }

        // Throttle state is kept per button view. Rapid repeats are ignored; otherwise the
        // throttle is locked and handed to sendCommand along with the command.
        RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
        if (requestThrottle.isRapidRepeat())
            return;

        requestThrottle.locked = true;
        sendCommand(new int[]{device.getInfraredType().getId(), device.getIndex(), keyCodeMap.get(v.getId())}, requestThrottle);
    }
}
