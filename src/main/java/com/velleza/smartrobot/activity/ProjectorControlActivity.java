/*
 * Sends projector remote keys through the infrared device control base activity, which handles
 * receiving and display. Each button id is looked up in a static table of key codes. onKeyClick
 * combines that code with the selected infrared device's type id and index, then passes it with a
 * per-view throttle to the base class's sendCommand.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

/*
    此类只处理按钮发送,其他接收及显示采用基类方法
 */
public class ProjectorControlActivity extends BaseInfraredDeviceControlActivity {

    /**
     * Filled once, when the class is loaded. Any button routed to onKeyClick needs an entry here,
     * because the looked-up Integer is unboxed into an int when the params array is built.
     */
    private static final SparseArray<Integer> KEY_CODE_MAP = new SparseArray<>();
    static {
        KEY_CODE_MAP.put(R.id.btn_projector_power_off, 0x02);
        KEY_CODE_MAP.put(R.id.btn_projector_computer, 0x03);
        KEY_CODE_MAP.put(R.id.btn_projector_vedio, 0x04);
        KEY_CODE_MAP.put(R.id.btn_projector_signal, 0x05);

        KEY_CODE_MAP.put(R.id.btn_projector_brightness, 0x16);
        KEY_CODE_MAP.put(R.id.btn_projector_focus_add, 0x06);
        KEY_CODE_MAP.put(R.id.btn_projector_focus_reduce, 0x07);
        KEY_CODE_MAP.put(R.id.btn_projector_picture_add, 0x08);
        KEY_CODE_MAP.put(R.id.btn_projector_picture_reduce, 0x09);

        KEY_CODE_MAP.put(R.id.btn_projector_auto, 0x14);
        KEY_CODE_MAP.put(R.id.btn_projector_back, 0x10);
        KEY_CODE_MAP.put(R.id.btn_projector_menu, 0x0A);
        KEY_CODE_MAP.put(R.id.btn_projector_pause, 0x15);
        KEY_CODE_MAP.put(R.id.btn_projector_mute, 0x13);

        KEY_CODE_MAP.put(R.id.btn_projector_vol_add, 0x11);
        KEY_CODE_MAP.put(R.id.btn_projector_vol_reduce, 0x12);

        KEY_CODE_MAP.put(R.id.btn_projector_ok, 0x0B);
        KEY_CODE_MAP.put(R.id.btn_projector_up, 0x0C);
        KEY_CODE_MAP.put(R.id.btn_projector_left, 0x0D);
        KEY_CODE_MAP.put(R.id.btn_projector_right, 0x0E);
        KEY_CODE_MAP.put(R.id.btn_projector_down, 0x0F);
    }

    private ViewGroup container;
    private boolean keyEnabled = true;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_projector_control);
        container = (ViewGroup) ViewUtils.findView(this, R.id.mContainer);

        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onKeyClick(View view) {
        // Without an infrared device serial number there is no target, so the tap only shows a
        // tip.
        if (serialNumber == null){
            ToastUtils.showCenteredToast(activity, R.string.tips_no_infrared_Device);
            return;
        }
        // Each view has its own throttle. A tap judged a rapid repeat is dropped, and otherwise
        // the throttle is locked and handed to sendCommand along with the params.
        RequestThrottle requestThrottle = RequestThrottle.getOrCreate(view);
        if (requestThrottle.isRapidRepeat())
            return;

        // lock此Api请求限制
        requestThrottle.locked = true;
        // Parameter order is infrared type id, then device index, then key code.
        int[] params = new int[]{device.getInfraredType().getId(), device.getIndex(), KEY_CODE_MAP.get(view.getId())};
        sendCommand(params, requestThrottle);
    }

}
