/*
 * Controls a WiseCurtain device: the open, close and stop buttons send commands, the seek bar sets
 * the opening percentage, and a bottom menu offers device actions. The device, mainHandler,
 * pageHost, activity and the loading helpers are inherited from BaseDeviceControlFragment. Every
 * command callback is wrapped by InnerClassHelper.createProxyInnerClassInstance with this fragment
 * and posts its UI work to mainHandler. Success shows a loading tip, an error shows the mapped
 * message in the title, and finish shows a success tip. When the base class reports a successful
 * operation, the seek bar is set again from the curtain's open percentage.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

public class WiseCurtainControlFragment extends BaseDeviceControlFragment implements View.OnClickListener{

    private SeekBar seekBar;
    private Button openButton, stopButton, closeButton;
    private WiseCurtain curtain;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. The view is kept in the inherited rootView field.
        rootView = inflater.inflate(R.layout.cy_fragment_controller_wise_curtain,null);
        seekBar = (SeekBar) rootView.findViewById(R.id.mSeekBar);
        closeButton = (Button)rootView.findViewById(R.id.btn_close);
        openButton = (Button)rootView.findViewById(R.id.btn_open);
        stopButton = (Button)rootView.findViewById(R.id.btn_stop);

        // The inherited device must be a WiseCurtain, or this cast throws ClassCastException.
        curtain = (WiseCurtain) device;

        closeButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        // The bar's 0–100 range matches the curtain's open percentage.
        seekBar.setProgress(curtain.getOpenPercentage());
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The adjust command is sent only when the user lets go of the thumb, not on every
            // step of the drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The StatusCallback is wrapped in a proxy tied to this fragment instead of being
                // handed to the SDK directly.
                curtain.adjust(seekBar.getProgress(), InnerClassHelper.createProxyInnerClassInstance(WiseCurtainControlFragment.this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        // The SDK may call back off the main thread, so all view and dialog work
                        // is posted to mainHandler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, final String errorDetail) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // Maps the SDK error code to a message with an empty argument
                                // array and shows it in the page title.
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                            }
                        });
                    }
                }));
            }
        });
        queryDeviceStatus();
        return rootView;
    }

    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        // Brings the bar back in line with the state the device reports, for example after a
        // failed or partial move.
        seekBar.setProgress(curtain.getOpenPercentage());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One callback serves all three buttons. It shows the same loading, error and success
        // feedback as the seek bar.
        StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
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
            public void onError(final int errorCode, final String errorDetail) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}));
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                    }
                });
            }
        });
        // Picks the command by view id. The stop button sends pause.
        if(id==R.id.btn_close){
            curtain.close(callback);
        }else if(id==R.id.btn_open){
            curtain.open(callback);
        }else if(id==R.id.btn_stop){
            curtain.pause(callback);
        }
    }

    /**
     * Builds six menu entries by index. Positions 0–3 are detail, rename, location and curtain
     * settings (actionIds 1, 2, 3, 6) in theme blue, then delete (4) in translucent red and cancel
     * (0) in blue.
     */
    @Override
    public BaseDeviceControlFragment.ActionItem[] buildMenuItems() {
        final int tagColor = activity.getResources().getColor(R.color.theme_main_blue);
        // An alpha of 0x88 makes the red delete label roughly half opaque.
        final int deleteColor = 0x88FF0000;
        final int cancelColor = Color.BLUE;

        final int[] colors = new int[]{tagColor, tagColor, tagColor, tagColor,deleteColor,cancelColor};
        ActionItem[] items = new ActionItem[colors.length];
        for(int i=0,len=items.length;i<len;++i){
            items[i] = new ActionItem();
            items[i].colorValue = colors[i];
            switch (i) {
                case 0:
                    items[i].titleResId = R.string.cy_detail_info;
                    items[i].actionId = 1;
                    break;
                case 1:
                    items[i].titleResId = R.string.cy_modify_name;
                    items[i].actionId = 2;
                    break;
                case 2:
                    items[i].titleResId = R.string.cy_modify_location;
                    items[i].actionId = 3;
                    break;

                case 3:
                    items[i].titleResId = R.string.cy_curtain_settings;
                    items[i].actionId = 6;
                    break;

                case 4:
                    items[i].titleResId = R.string.cy_delete_device;
                    items[i].actionId = 4;
                    break;
                case 5:
                    items[i].titleResId = R.string.cy_cancel;
                    items[i].actionId = 0;
                    break;
            }

        }
        return items;
    }
    @Override
    public void showMoreMenu(View anchor) {
        // With no device, the menu is not shown.
        if(device==null)
            return;
        final ActionItem[] items = buildMenuItems();
        String[] labels = new String[items.length];
        int[] colors = new int[items.length];
        // Labels and colours are taken from the entries in the same order, so a BottomMenu
        // position indexes straight into items.
        for(int i=0,len=items.length;i<len;++i){
            labels[i] = activity.getString(items[i].titleResId);
            colors[i] = items[i].colorValue;
        }

        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {

            @Override
            public void onItemSelected(PopupWindow menuWindow, int position) {
                Log.w(tag, "onItemClick:" + position);
                final ActionItem item = items[position];
                if(item==null)
                    return;
                // An entry's own handler takes precedence. Otherwise the actionId switch below
                // decides the action.
                if(item.handler!=null){
                    item.handler.perform(menuWindow,device);
                }
                else{
                    switch (item.actionId){


                        case 1:
                            openDeviceDetail(device);
                            menuWindow.dismiss();
                            break;

                        case 2:
                            // The device info is refreshed when the rename finishes. The menu is
                            // closed just after the rename has been started.
                            renameDevice(device, false, new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceInfo();
                                }
                            });
                            menuWindow.dismiss();
                            break;
                        case 3:
                            menuWindow.dismiss();
                            changeLocation(device, false, new Runnable() {
                                @Override
                                public void run() {

                                    refreshDeviceInfo();
                                }
                            });
                            break;
                        case 6:
                            // The settings page receives the device as a Serializable under
                            // "Curtain" and is shown through the same pageHost.
                            final BaseSmartHomeFragment fragment = new WiseCurtainSettingFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Curtain",device);
                            fragment.setArguments(bundle);
                            fragment.setPageHost(pageHost);
                            pageHost.showFragment(0,fragment);
                            menuWindow.dismiss();
                            break;
                        case 4:
                            // The menu is closed before the delete confirmation is shown.
                            menuWindow.dismiss();
                            confirmDeleteDevice(device);
                            break;
                        case 0:
                            menuWindow.dismiss();
                            break;
                    }
                }
            }
        }, colors, labels).show(anchor);

    }
}
