/*
 * Controls an on/off socket through one power button whose background layer pulses while the
 * socket is on. onCreateView builds an endlessly reversing ValueAnimator that changes one layer's
 * inset. onOperationSucceeded reads the device's switch state, sets the button label, and starts
 * or ends that animation. onClick flips the local on flag, sends open or close to a WiseSocket or
 * Socket, and the callbacks refresh the page host and call onOperationSucceeded again, so the
 * button follows the device.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.Socket;
import com.quavarel.mobile.sdk.dev.WiseSocket;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

public class SocketControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {

    private Button powerButton;
    private ValueAnimator heartbeatAnimator;
    private boolean on;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_controller_socket, null);
        powerButton = (Button) rootView.findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);

        final int animDrawableIndex;
        final LayerDrawable background = (LayerDrawable) powerButton.getBackground();
        // Layer 1 starts with a 12-pixel inset on every side before any animation runs.
        background.setLayerInset(1, 12, 12, 12, 12);
        // findIndexByLayerId exists only from API 23; older versions assume the animated circle is
        // layer 1.
        if (Build.VERSION.SDK_INT >= 23) {// 6.0
            animDrawableIndex = background.findIndexByLayerId(R.id.anim_heartbeat_circle);
        } else {
            animDrawableIndex = 1;
        }
        // The inset moves from 28dp to 22dp in 500 ms; with INFINITE repeats in REVERSE mode it
        // runs 28→22→28 and so on, so the circle pulses until the animator is ended.
        heartbeatAnimator = ValueAnimator.ofInt(DimenUtil.dpToPx(activity, 28F), DimenUtil.dpToPx(activity, 22F)).setDuration(500);
        heartbeatAnimator.setInterpolator(new OvershootInterpolator());
        heartbeatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int padding = (int) animation.getAnimatedValue();
                Log.w(tag, "anim  animDrawableIndex:" + animDrawableIndex + "  padding:" + padding);
                background.setLayerInset(animDrawableIndex, padding, padding, padding, padding);
            }
        });
        // Whether the animator is cancelled or ended, the inset goes back to the 28dp resting
        // value, so a stopped pulse never leaves the circle part-way.
        heartbeatAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                int padding = DimenUtil.dpToPx(activity, 28F);
                background.setLayerInset(animDrawableIndex, padding, padding, padding, padding);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationCancel(animation);
            }
        });
        heartbeatAnimator.setRepeatCount(ValueAnimator.INFINITE);
        heartbeatAnimator.setRepeatMode(ValueAnimator.REVERSE);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the endless animator before the view is torn down, so no more inset updates reach
        // the background.
        heartbeatAnimator.end();
        super.onDestroyView();
    }

    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        // The state comes from the device, not from the click, so after an error this replaces the
        // value onClick set in advance.
        on = ((DumbDevice) device).getSwitchStatus() == DumbDevice.SwitchStatus.ON;
        // An ON socket shows no text, only the pulsing circle; any other state shows the label.
        powerButton.setText(on ? "" : "OFF");
        if (on) {
            // The isRunning check keeps each refresh from restarting the pulse at its first frame.
            if (!heartbeatAnimator.isRunning())
                heartbeatAnimator.start();
        } else {
            heartbeatAnimator.end();
        }
    }

    @Override
    public void onClick(View v) {
        // Flipped before the request so the chosen command matches the new state; onError flips it
        // back.
        on = !on;
        StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.setSubtitle("");
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode));
                        on = !on;
                        onOperationSucceeded();
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        onOperationSucceeded();
                    }
                });
            }
        });
        if (device instanceof WiseSocket) {
            if (on)
                ((WiseSocket) device).open(callback);
            else {
                // When switching off, the pulse stops at once instead of waiting for the device to
                // confirm.
                heartbeatAnimator.end();
                ((WiseSocket) device).close(callback);
            }
        } else if (device instanceof Socket) {
            if (on)
                ((Socket) device).open(callback);
            else {
                heartbeatAnimator.end();
                ((Socket) device).close(callback);
            }

        }
    }
}
