/*
 * Controls a touch wall switch with up to three keys: one label and toggle per key, open-all and
 * close-all buttons, and a rename dialog opened by tapping a label. On view creation it takes the
 * inherited device as a TouchSwitch, hides every row, and asks the device for its key infos. When
 * that query finishes, it shows one row per reported key, fills in the key names and then calls
 * queryDeviceStatus. Every device callback posts its work to mainHandler. Device state comes back
 * to the toggles through onOperationSucceeded.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.TouchSwitch;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

public class TouchSwitchControlFragment extends BaseDeviceControlFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Index i in these arrays serves channel i+1, so index 0 is the device's switch 1 and index 2
     * its switch 3.
     */
    private TextView[] keyNameLabels = new TextView[3];
    private SwitchCompat[] keySwitches = new SwitchCompat[3];
    private Button openAllButton;
    private Button closeAllButton;

    private TouchSwitch touchSwitch;
    /**
     * Takes one integer, the 1-based channel number.
     */
    private String channelFormat;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflateLayout(inflater, R.layout.cy_fragment_controller_touch_switch);

        keyNameLabels[0] = (TextView) rootView.findViewById(R.id.tv_key_name1);
        keyNameLabels[1] = (TextView) rootView.findViewById(R.id.tv_key_name2);
        keyNameLabels[2] = (TextView) rootView.findViewById(R.id.tv_key_name3);

        keySwitches[0] = (SwitchCompat) rootView.findViewById(R.id.switch_key1);
        keySwitches[1] = (SwitchCompat) rootView.findViewById(R.id.switch_key2);
        keySwitches[2] = (SwitchCompat) rootView.findViewById(R.id.switch_key3);

        openAllButton = (Button) rootView.findViewById(R.id.btn_open_all);
        closeAllButton = (Button) rootView.findViewById(R.id.btn_close_all);

        // A null device leaves touchSwitch null and the page hidden below; a non-null device of
        // another type makes this cast throw.
        touchSwitch = (TouchSwitch) device;
        channelFormat = activity.getString(R.string.cy_format_switch_channel);

        //界面初始化,并在查询开关信息之前显示loading
        if (touchSwitch != null) {
            openAllButton.setOnClickListener(this);
            closeAllButton.setOnClickListener(this);
            for (int i = 0; i < keySwitches.length; i++) {
                keyNameLabels[i].setOnClickListener(this);
                keySwitches[i].setOnCheckedChangeListener(this);
                // A null name makes each label show only the formatted channel until the real
                // names arrive.
                showKeyName(i, null);
            }
            // Hides all three rows until the device reports how many keys it has.
            updateChannelVisibility(0);
            // Wrapping the callback with the fragment as owner ties it to this fragment; the same
            // wrapping is used for every device callback here.
            SwitchKey.querySwitchKeyInfos(touchSwitch, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The query's success report only shows the loading text; the rows are
                            // filled in onFinish.
                            pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                @Override
                public void onError(final int i, final String s) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // Error code i is turned into a message for the title; the text s is
                            // not shown.
                            pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // Shows as many rows as there are reported keys, capped by the three
                            // rows that exist.
                            updateChannelVisibility(touchSwitch.getSwitchKeys().length);
                            for (SwitchKey key : touchSwitch.getSwitchKeys()) {
                                // Key channels are 1-based: channel 1 updates label index 0. Each
                                // channel must lie in 1..3 to fit the label array.
                                showKeyName(key.channel - 1, key.name);
                            }
                            // Status is queried only after names and rows are in place.
                            queryDeviceStatus();
                        }
                    });
                }
            }));
        } else {
            // The view is still returned, but its content stays invisible.
            rootView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    /**
     * Copies the device's three cached switch statuses onto the toggles, and any status other than
     * ON unchecks a toggle. A toggle whose state changes fires onCheckedChanged, which sends a
     * command for that key.
     */
    @Override
    protected void onOperationSucceeded() {
        setSwitchChecked(0, touchSwitch.getSwitchStatus1() == DumbDevice.SwitchStatus.ON);
        setSwitchChecked(1, touchSwitch.getSwitchStatus2() == DumbDevice.SwitchStatus.ON);
        setSwitchChecked(2, touchSwitch.getSwitchStatus3() == DumbDevice.SwitchStatus.ON);
    }

    /**
     * Example: channel 0 with name "Lamp" gives "Lamp(" + the format applied to 1 + ")". A null or
     * empty name gives only the formatted channel.
     */
    private void showKeyName(int channel, String keyName) {
        String channelText = String.format(channelFormat, channel + 1);
        keyNameLabels[channel].setText(TextUtils.isEmpty(keyName) ? channelText : keyName + "(" + channelText + ")");
    }

    private void setSwitchChecked(int channel, boolean isChecked) {
        keySwitches[channel].setChecked(isChecked);
    }

    /**
     * Rows with an index below channelCount are shown and the rest become GONE: 0 hides all rows,
     * and 2 shows the first two.
     */
    private void updateChannelVisibility(int channelCount) {
        for (int i = 0; i < keySwitches.length; i++) {
            keyNameLabels[i].setVisibility(i < channelCount ? View.VISIBLE : View.GONE);
            keySwitches[i].setVisibility(i < channelCount ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens a dialog whose editor starts with the key's current name. OK with text that is blank
     * after trimming shows a notice and closes. Other text is sent to the device via modifyName,
     * and the label is updated when that finishes. Cancel just closes the dialog, and a null key
     * does nothing.
     */
    private void showRenameDialog(final SwitchKey key) {
        if (key == null) {
            return;
        }
        final AppCompatEditText editText = new AppCompatEditText(activity);
        editText.setText(key.name);
        // The 24dp side margin is converted to pixels here and applied after the dialog is shown.
        final int margin = DimenUtil.dpToPx(activity, 24.0F);
        pageHost.createDialogWithRes(editText, getString(R.string.cy_modify_touch_key_name), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String name = editText.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        pageHost.setTitleResArgs(R.string.cy_tips_input_not_null);
                        dialog.dismiss();
                    } else {
                        key.modifyName(touchSwitch, name, InnerClassHelper.createProxyInnerClassInstance(TouchSwitchControlFragment.this, new StatusCallback() {
                            @Override
                            public void onSuccess() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the submitting indicator, which dismissLoading in
                                        // onFinish hides.
                                        showLoading(getString(R.string.cy_submitting));

                                    }
                                });
                            }

                            @Override
                            public void onError(final int i, final String s) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageHost.refresh();
                                        pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
                                        dialog.dismiss();
                                        // After 200 ms the specific error title is replaced with
                                        // the generic failure tip.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                            }
                                        }, 200);

                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        dialog.dismiss();
                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                        // Redraws the label from key.name as it stands when the
                                        // finish callback runs.
                                        showKeyName(key.channel - 1, key.name);
                                    }
                                });
                            }
                        }));
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }, R.string.cy_cancel, R.string.cy_ok).show();
        // Runs after show(), so the editor has been placed in the dialog before its layout params
        // are read. The cast needs them to be margin params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
    }

    /**
     * Each label tap opens the rename dialog for the key at the same position in getSwitchKeys().
     * The open-all and close-all buttons send one command for every key and then resync the
     * toggles.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_key_name1) {
            // The index must be within getSwitchKeys(); only labels below the key count are
            // visible and tappable.
            showRenameDialog(touchSwitch.getSwitchKeys()[0]);
        } else if (id == R.id.tv_key_name2) {
            showRenameDialog(touchSwitch.getSwitchKeys()[1]);
        } else if (id == R.id.tv_key_name3) {
            showRenameDialog(touchSwitch.getSwitchKeys()[2]);
        } else if (id == R.id.btn_open_all) {
            touchSwitch.openAll(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the subtitle when the command reports success.
                            pageHost.setSubtitle("");
                        }
                    });
                }

                @Override
                public void onError(final int i, final String s) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // Resyncs all three toggles from the device's cached statuses.
                            onOperationSucceeded();
                        }
                    });
                }
            }));
        } else if (id == R.id.btn_close_all) {
            touchSwitch.closeAll(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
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
                public void onError(final int i, final String s) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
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
            }));
        }
    }

    /**
     * Runs for user taps and also when onOperationSucceeded changes a toggle's state. It sends
     * open or close for the switch whose id matches the toggle, and isChecked picks the direction.
     */
    @Override
    public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
        // One callback serves whichever key was toggled, and it holds that button for the error
        // path.
        StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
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
            public void onError(final int i, final String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
                        // Detaching this toggle's listener while the toggles are reset from device
                        // status keeps the reverted toggle from sending another command. The
                        // listener is attached again right after.
                        button.setOnCheckedChangeListener(null);
                        onOperationSucceeded();
                        button.setOnCheckedChangeListener(TouchSwitchControlFragment.this);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        // Resyncs the toggles from device status after the command finishes.
                        onOperationSucceeded();
                    }
                });
            }
        });
        int id = button.getId();
        if (id == R.id.switch_key1) {
            if (isChecked) {
                touchSwitch.openSwitch1(statusCallback);
            } else {
                touchSwitch.closeSwitch1(statusCallback);
            }
        } else if (id == R.id.switch_key2) {
            if (isChecked) {
                touchSwitch.openSwitch2(statusCallback);
            } else {
                touchSwitch.closeSwitch2(statusCallback);
            }
        } else if (id == R.id.switch_key3) {
            if (isChecked) {
                touchSwitch.openSwitch3(statusCallback);
            } else {
                touchSwitch.closeSwitch3(statusCallback);
            }
        }
    }
}
