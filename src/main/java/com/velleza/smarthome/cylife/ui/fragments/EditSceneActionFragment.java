/*
 * Shows an editing form for one scene Action and hands the edited Action back to the fragment that
 * opened it. onCreateView reads the Action from the arguments, looks up its device and builds a
 * form chosen by the Action's runtime type: LED light, curtain, touch switch or wise panel, or air
 * conditioner. Some choices are written into act as soon as the user makes them. Others wait for
 * the applyChanges Runnable, which the confirm menu item runs before it passes act to the target
 * fragment's onActivityResult and goes back. Both buttons rely on onCreateView having already set
 * act and applyChanges.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.aigestudio.wheelpicker.WheelPicker;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.TouchSwitch;
import com.quavarel.mobile.sdk.dev.WisePanel;
import com.quavarel.mobile.sdk.scene.Action;
import com.quavarel.mobile.sdk.scene.AirConditionerAction;
import com.quavarel.mobile.sdk.scene.ColorLEDAction;
import com.quavarel.mobile.sdk.scene.DimmingLEDAction;
import com.quavarel.mobile.sdk.scene.LedLightAction;
import com.quavarel.mobile.sdk.scene.SpeakerAction;
import com.quavarel.mobile.sdk.scene.TempAdjustingLEDAction;
import com.quavarel.mobile.sdk.scene.TouchSwitchAction;
import com.quavarel.mobile.sdk.scene.WiseCurtainAction;
import com.quavarel.mobile.sdk.scene.WisePanelAction;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditSceneActionFragment extends BaseSmartHomeFragment {

    /**
     * The Action being edited, read from the "Action" argument; listeners and applyChanges change
     * it in place, and the same object is returned in the result Intent under the same key.
     */
    private Action act;
    /**
     * Device found by the action's device id; each init method casts it to the class that matches
     * the action type (LEDLight, TouchSwitch, WisePanel or DumbDevice).
     */
    private Device dev;

    /**
     * Sets up the host's title and menu each time the fragment becomes visible: slot 0 goes back
     * without saving, and slot 2 confirms.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || pageHost == null) {
            return;
        }
        pageHost.setTitleRes(R.string.cy_edit_action);
        pageHost.setMenuItemRes(2, R.string.cy_confirm, -1);
        pageHost.setPosition(2, 0);
        pageHost.setPosition(0, 0);
        pageHost.setClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        pageHost.setClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyChanges stays null for a SpeakerAction, which gets no form, so confirm then
                // returns the action unchanged.
                if (applyChanges != null) {
                    applyChanges.run();
                }
                // A result is delivered only when a target fragment was set; otherwise confirm
                // just closes the page.
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    Intent it = new Intent();
                    it.putExtra("Action", act);
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, it);
                }
                activity.onBackPressed();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a Serializable Action under "Action" in the arguments; if it is missing,
        // act.getDeviceId() throws.
        act = (Action) getArguments().getSerializable("Action");
        dev = DeviceMgr.getDeviceById(act.getDeviceId());

        // The root is briefly added to container so it gets LayoutParams of the container's type,
        // then removed, because a view returned from onCreateView must not already have a parent.
        rootView = new LinearLayout(activity);
        container.addView(rootView);
        rootView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        container.removeView(rootView);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) rootView).setGravity(Gravity.CENTER_HORIZONTAL);

        // The three LED action types share one form, and touch switch and wise panel actions share
        // another; a SpeakerAction leaves an empty white page.
        if (act instanceof ColorLEDAction) {
            initLedLightView();
        } else if (act instanceof DimmingLEDAction) {
            initLedLightView();
        } else if (act instanceof TempAdjustingLEDAction) {
            initLedLightView();
        }else if (act instanceof WiseCurtainAction) {
            initCurtainView();
        }  else if (act instanceof TouchSwitchAction) {
            initSwitchView();
        }  else if (act instanceof WisePanelAction) {
            initSwitchView();
        } else if (act instanceof AirConditionerAction) {
            initAirConditionerView();
        } else if (act instanceof SpeakerAction) {

        }

        return rootView;
    }

    /**
     * Set by the init method for the current action type; it holds the form's widgets and writes
     * the choices that are saved only on confirm.
     */
    private Runnable applyChanges;

    /**
     * Open and close are written to the action as soon as they are picked; the mode is written
     * only on confirm, from the wheel position. If the light has no default modes yet, it loads
     * them and appends them to the same list that backs the wheel.
     */
    private void initLedLightView() {

        final LedLightAction action = (LedLightAction) act;
        final LEDLight light = (LEDLight) dev;
        // This list serves both as wheel data and as the lookup in applyChanges, so an index from
        // the wheel picks the matching mode, and onSuccess fills it in place.
        final List<LEDMode> defLedModes = light.getDefaultLEDModeList();
        View.inflate(activity, R.layout.cy_layout_edit_action_led_light, (ViewGroup) rootView);
        final RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rg_functions);
        final WheelPicker wvModes = (WheelPicker) rootView.findViewById(R.id.wheel_mode);
        if (action.isOpenAction()) {
            rg.check(R.id.rb_fun_open);
        } else if (action.isCloseAction()) {
            rg.check(R.id.rb_fun_close);
        } else {
            rg.check(R.id.rb_fun_mode);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_fun_open) {
                    action.setOpenAction();
                } else if (checkedId == R.id.rb_fun_close) {
                    action.setCloseAction();
                } else if (checkedId == R.id.rb_fun_mode) {

                }
            }
        });

        applyChanges = new Runnable() {
            @Override
            public void run() {
                if (rg.getCheckedRadioButtonId() == R.id.rb_fun_mode) {
                    // If the modes failed to load or have not arrived, confirm leaves the action
                    // as it was; with three modes and the wheel at index 2, the third mode is
                    // applied.
                    if (defLedModes.size() > 0) {
                        action.setApplyLEDModeAction(defLedModes.get(wvModes.getCurrentItemPosition()));
                    }
                }
            }
        };

        if (defLedModes.size() > 0) {
            wvModes.setData(defLedModes);
        } else {
            // Every callback posts its view work to mainHandler; on error the title shows the
            // error text and the wheel stays empty.
            light.loadLEDModes(new DataCallback<List<LEDMode>>() {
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
                public void onError(int errCode, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            pageHost.setTitleResArgs(R.string.cy_tips_error);
                        }
                    });
                }

                @Override
                public void onSuccess(final List<LEDMode> list) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            defLedModes.addAll(list);
                            wvModes.setData(defLedModes);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one row per channel: the checkbox decides whether the channel is part of the action,
     * and the switch sets it on or off. State -1 means left out, 0 means off and 1 means on.
     */
    private void initSwitchView() {
        final SwitchKey[] keys = act instanceof TouchSwitchAction ? ((TouchSwitch) dev).getSwitchKeys() :
                (act instanceof WisePanelAction ? ((WisePanel) dev).getSwitchKeys() : null);
        // The count is kept in a one-element array so the async callbacks can change it before
        // loader runs; it starts at 0 when the device has no key info yet.
        final int[] count = {keys != null ? keys.length : 0};
        final Runnable loader = new Runnable() {
            @Override
            public void run() {
                // Keys are read again here because a finished query may have filled them; after an
                // error they stay null and every row falls back to the numbered name.
                final SwitchKey[] keys = act instanceof TouchSwitchAction ? ((TouchSwitch) dev).getSwitchKeys() :
                        (act instanceof WisePanelAction ? ((WisePanel) dev).getSwitchKeys() : null);
                // Channels are 1-based while the keys array is 0-based: with a count of 3, rows
                // for channels 1, 2 and 3 use keys[0], keys[1] and keys[2].
                for (int i = 1; i <= count[0]; i++) {
                    final int channel = i;
                    View item = View.inflate(activity, R.layout.cy_layout_edit_action_switch, null);
                    final CheckBox cb = (CheckBox) item.findViewById(R.id.mCheckbox);
                    final SwitchCompat sc = (SwitchCompat) item.findViewById(R.id.mSwitch);
                    ((ViewGroup) rootView).addView(item);
                    ViewGroup.LayoutParams lp = item.getLayoutParams();
                    lp.height = DimenUtil.dpToPx(activity, 64);

                    String chnName = String.format(activity.getString(R.string.cy_format_switch_channel), i);
                    if (keys != null) {
                        cb.setText(TextUtils.isEmpty(keys[i - 1].name) ? chnName : keys[i - 1].name);
                    } else {
                        cb.setText(chnName);
                    }
                    // a state of -1 leaves the channel out of the action
                    int state = act instanceof TouchSwitchAction ? ((TouchSwitchAction) act).getSwitchState(channel) :
                            (act instanceof WisePanelAction ? ((WisePanelAction) act).getSwitchState(channel) : 0);
                    // The initial states are set before the listeners exist, so they write nothing
                    // back: 0 gives a checked box with the switch off, 1 checks both, and -1
                    // clears both.
                    cb.setChecked(state > -1);
                    sc.setChecked(state == 1);
                    // Checking a channel includes it as off (0), and unchecking leaves it out (-1)
                    // and also turns its switch off.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (act instanceof TouchSwitchAction) {
                                ((TouchSwitchAction) act).setSwitchState(channel, isChecked ? 0 : -1);
                            } else if (act instanceof WisePanelAction) {
                                ((WisePanelAction) act).setSwitchState(channel, isChecked ? 0 : -1);
                            }
                            if (!isChecked) {
                                // The checkbox is already unchecked at this point, so the switch
                                // listener fired by this call returns early and the -1 state
                                // stands.
                                sc.setChecked(false);
                            }
                        }
                    });
                    sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!cb.isChecked()) {
                                // a channel left out of the action stays out (-1)
                                return;
                            }
                            // Only for an included channel: the switch writes 1 for on and 0 for
                            // off.
                            if (act instanceof TouchSwitchAction) {
                                ((TouchSwitchAction) act).setSwitchState(channel, isChecked ? 1 : 0);
                            } else if (act instanceof WisePanelAction) {
                                ((WisePanelAction) act).setSwitchState(channel, isChecked ? 1 : 0);
                            }
                        }
                    });
                }
            }
        };

        // With no key info, the device is queried first: onSuccess shows the loading indicator,
        // and onError or onFinish hides it and builds the rows.
        if (keys == null) {
            SwitchKey.querySwitchKeyInfos((DumbDevice) dev,
                    InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                @Override
                public void onError(int errCode, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            pageHost.setTitleResArgs(R.string.cy_tips_error);
                            if (act instanceof TouchSwitchAction) {
                                // After a failed query, a fixed count is used: three channels for
                                // a touch switch and two for a wise panel, all with numbered
                                // names.
                                count[0] = 3;
                            } else if (act instanceof WisePanelAction) {
                                count[0] = 2;
                            }
                            loader.run();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (act instanceof TouchSwitchAction) {
                                // After the query finishes, the count comes from the device's
                                // switch keys, which loader reads again for the names.
                                count[0] = ((TouchSwitch) dev).getSwitchKeys().length;
                            } else if (act instanceof WisePanelAction) {
                                count[0] = ((WisePanel) dev).getSwitchKeys().length;
                            }
                            loader.run();
                        }
                    });
                }
            }));
        } else {
            loader.run();
        }
    }

    /**
     * Open and close are written as soon as they are picked; a percentage is written only on
     * confirm, and only if the percent option is then selected.
     */
    private void initCurtainView() {
        final WiseCurtainAction action = (WiseCurtainAction) act;
        View.inflate(activity, R.layout.cy_layout_edit_action_curtion, (ViewGroup) rootView);
        final RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rg_functions);
        final AppCompatRadioButton percentButton = (AppCompatRadioButton) rg.findViewById(R.id.rb_fun_percent);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) rootView.findViewById(R.id.mSeekBar);
        final String openPercentText = activity.getString(R.string.cy_open_percent);
        if (action.isOpenAction()) {
            rg.check(R.id.rb_fun_open);
        } else if (action.isCloseAction()) {
            rg.check(R.id.rb_fun_close);
        } else {
            // Animated setProgress exists only from API 24 (N); older versions set the value
            // without animation.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                seekBar.setProgress(action.getOpenPercentage(), true);
            }else{
                seekBar.setProgress(action.getOpenPercentage());
            }
            rg.check(R.id.rb_fun_percent);
            // The percent option's label gets the value appended, so 40 shows the open-percent
            // text followed by "  40%".
            percentButton.setText(openPercentText + String.format("  %d%%", action.getOpenPercentage()));
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label; the programmatic setProgress above does not,
                // which is why the label is also set there.
                if(fromUser){
                    percentButton.setText(openPercentText + String.format("  %d%%", seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_fun_open) {
                    action.setOpenAction();
                } else if (checkedId == R.id.rb_fun_close) {
                    action.setCloseAction();
                }
            }
        });

        applyChanges = new Runnable() {
            @Override
            public void run() {
                // Moving the seek bar does not select the percent option, so a new value is saved
                // only when that option is checked at confirm.
                if (rg.getCheckedRadioButtonId() == R.id.rb_fun_percent) {
                    action.setOpenPercentageAction(seekBar.getProgress());
                }
            }
        };
    }

    /**
     * The temperature and mode wheels apply only to the open choice, and they reach the action
     * only on confirm; close is written at once.
     */
    private void initAirConditionerView() {
        final AirConditionerAction action = (AirConditionerAction) act;
        View.inflate(activity, R.layout.cy_layout_edit_action_air, (ViewGroup) rootView);
        final RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rg_functions);
        final AppCompatRadioButton openButton = (AppCompatRadioButton) rg.findViewById(R.id.rb_fun_open);
        final WheelPicker wvTemps = (WheelPicker) rootView.findViewById(R.id.wheel_temp);
        final WheelPicker wvModes = (WheelPicker) rootView.findViewById(R.id.wheel_mode);
        // The open option's label starts as the action's description and is rebuilt from the
        // wheels when open is picked again.
        openButton.setText(action.getDescription());
        if (action.isOpenAction()) {
            rg.check(R.id.rb_fun_open);
        } else if (action.isCloseAction()) {
            rg.check(R.id.rb_fun_close);
        } else {
            rg.check(R.id.rb_fun_mode);
        }

        // Temperatures run from 16 to 30 inclusive, 15 entries, so a wheel index equals the
        // temperature minus 16: 24 sits at index 8.
        List<Integer> foos = new ArrayList<>();
        for (int i = 16; i <= 30; i++) {
            foos.add(i);
        }
        wvTemps.setData(foos);
        // Modes are listed in enum order, and the preselection takes toInt() minus 1, so a mode
        // with toInt() 2 selects index 1.
        wvModes.setData(Arrays.asList(AirConditioner.RunningMode.values()));
        if (action.isOpenAction()) {
            wvTemps.setSelectedItemPosition(action.getTemperature() - 16);
            wvModes.setSelectedItemPosition(action.getRunningMode().toInt() - 1);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking open only relabels the button with the current wheel values; the action
                // itself changes on confirm.
                if (checkedId == R.id.rb_fun_open) {
                    openButton.setText(String.format(ResourceHelper.getString2(com.quavarel.mobile.sdk.R.string.cy_format_air_action),
                            wvTemps.getCurrentItemPosition() + 16, AirConditioner.RunningMode.values()[wvModes.getCurrentItemPosition()].toString()));
                }else if(checkedId == R.id.rb_fun_close){
                    action.setCloseAction();
                }
            }
        });

        applyChanges = new Runnable() {
            @Override
            public void run() {
                // With the temperature wheel at index 8 and the mode wheel at index 1, confirm
                // calls setOpenAction(24, values()[1]).
                if (rg.getCheckedRadioButtonId() == R.id.rb_fun_open) {
                    action.setOpenAction(wvTemps.getCurrentItemPosition() + 16,
                            AirConditioner.RunningMode.values()[wvModes.getCurrentItemPosition()]);
                }
            }
        };
    }
}
