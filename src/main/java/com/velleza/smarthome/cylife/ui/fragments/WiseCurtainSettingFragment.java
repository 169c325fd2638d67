/*
 * Shows four buttons that each send one command to a WiseCurtain taken from the fragment
 * arguments, and reports the outcome in the page host's title. onCreateView binds the buttons,
 * gives each a pressed and an unpressed background, hands each to the page host and makes this
 * fragment their click listener. onClick chooses the command by view id and passes a fresh
 * callback. That callback posts each of its start, error and success steps to mainHandler before
 * touching the loading dialog or the title.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;

public class WiseCurtainSettingFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    /**
     * Slot order follows the four lookups below; the styling loop dereferences every slot, so each
     * id must exist in the layout.
     */
    private Button[] buttons = new Button[4];
    /**
     * Stays null when the arguments hold no Curtain entry, and onClick then ignores every tap.
     */
    private WiseCurtain curtain;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_wise_curtain_setting, null);

        buttons[0] = (Button) rootView.findViewById(R.id.btn_curtain_reverse);
        buttons[1] = (Button) rootView.findViewById(R.id.btn_curtain_clear_travel);
        buttons[2] = (Button) rootView.findViewById(R.id.btn_curtain_enable_hand_pull);
        buttons[3] = (Button) rootView.findViewById(R.id.btn_curtain_disable_hand_pull);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        curtain = (WiseCurtain) getArguments().getSerializable("Curtain");

        int color = activity.getResources().getColor(R.color.colorPrimary);
        for (Button button : buttons) {
            button.setTextColor(color);
            // The first pair applies while pressed; the second, keyed by the negated attribute,
            // applies when not pressed and carries the primary color also used for the text.
            button.setBackgroundDrawable(DrawableUtil.createShapeStateList(
                    0,
                    new float[]{DimenUtil.dpToPx(activity, 5.0F)},
                    new int[][]{{android.R.attr.state_pressed},
                            {0xFFB2AFAF, 0xFFF0F0F0, 2}},
                    new int[][]{{-android.R.attr.state_pressed}, {0, color, 2}}));
            pageHost.setFragmentData(this, button);
            button.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Title and position are refreshed only when the fragment becomes visible and a page host
        // is set.
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_curtain_settings);
            pageHost.setPosition(2, 8);
        }
    }

    @Override
    public void onClick(final View v) {
        if (curtain == null) {
            return;
        }

        int id = v.getId();
        // A new callback is built for each tap; loading shows on start and is dismissed by either
        // outcome.
        DataCallback<String> callback = new DataCallback<String>() {
            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // The error code is turned into text with an empty argument list and shown
                        // as the title.
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}), new int[0]);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(response, new int[0]);
                    }
                });
            }
        };

        // An id outside these four sends nothing; the clear-travel button maps to init.
        if (id == R.id.btn_curtain_reverse) {
            curtain.reverse(callback);
        } else if (id == R.id.btn_curtain_clear_travel) {
            curtain.init(callback);
        } else if (id == R.id.btn_curtain_enable_hand_pull) {
            curtain.enableHandPull(callback);
        } else if (id == R.id.btn_curtain_disable_hand_pull) {
            curtain.disableHandPull(callback);
        }
    }
}
