/*
 * Device-control page for speakers, with an empty layout and an options menu. onCreate accepts
 * only AbsSpeaker devices and otherwise leaves through onBackPressed. buildMenuItems returns the
 * entries for the base class's menu and, for HubVoSpeaker devices, adds a network-reconfigure
 * entry that opens the hub binding guide in reconfigure mode. A broadcast receiver reads a
 * "speakerId" extra and hands it to handleSpeakerId, and onDestroyView unregisters that receiver.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.AbsSpeaker;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.HubVoSpeaker;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeakerControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {

    private AbsSpeaker speaker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device comes from the base class; when it is not an AbsSpeaker, the error is logged, the
        // page is left, and speaker stays null.
        if (device instanceof AbsSpeaker) {
            speaker = (AbsSpeaker) device;
        } else {
            Log.e(tag, "onCreate 不是音箱设备:" + device);
            activity.onBackPressed();
        }
    }

    /**
     * The colors array fixes the count at five entries. The switch gives them action ids 1, 2, 3,
     * 4 and 0 in that order, and the fourth is titled unbind for hub devices and delete for the
     * others.
     */
    @Override
    protected BaseDeviceControlFragment.ActionItem[] buildMenuItems() {
        int color = activity.getResources().getColor(R.color.theme_main_blue);
        // A hub device is a WiseDevice whose isHubDev() returns true; every other device counts as
        // non-hub.
        boolean isHubDevice = device instanceof WiseDevice && ((WiseDevice) device).isHubDev();
        int[] colors = {color, color, color, -1996554240, -16776961};
        BaseDeviceControlFragment.ActionItem[] items = new BaseDeviceControlFragment.ActionItem[colors.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new BaseDeviceControlFragment.ActionItem();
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
                    items[i].titleResId = isHubDevice ? R.string.cy_unbound : R.string.cy_delete_device;
                    items[i].actionId = 4;
                    break;
                case 4:
                    items[i].titleResId = R.string.cy_cancel;
                    items[i].actionId = 0;
                    break;
                default:
                    break;
            }
        }
        // For a HubVoSpeaker the array grows to six entries: index 3 becomes the reconfigure entry
        // with action id 7, delete/unbind moves to index 4 and cancel to index 5.
        if (device instanceof HubVoSpeaker) {
            BaseDeviceControlFragment.ActionItem reconfigItem = new BaseDeviceControlFragment.ActionItem();
            reconfigItem.titleResId = R.string.cy_reconfig_network;
            reconfigItem.colorValue = color;
            reconfigItem.actionId = 7;
            reconfigItem.handler = new BaseDeviceControlFragment.ActionItem.ActionHandler() {
                @Override
                public void perform(PopupWindow window, final Device target) {
                    pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips),
                            activity.getString(R.string.cy_tips_reconfig_network),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button goes on; any other answer just closes the
                            // dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                DeviceType type = target.getType();
                                BindHubDeviceGuideUIFragment fragment = new BindHubDeviceGuideUIFragment();
                                fragment.setPageHost(pageHost);
                                Bundle bundle = new Bundle();
                                // The guide receives the target's device type and
                                // IsReConfigNetwork = true, and is shown with page-host index 20.
                                bundle.putSerializable("HubDeviceType", type);
                                bundle.putSerializable("IsReConfigNetwork", true);
                                fragment.setArguments(bundle);
                                pageHost.showFragment(20, fragment);
                            }
                        }
                    }, new int[]{R.string.cy_cancel, R.string.cy_confirm}).show();
                    window.dismiss();
                }
            };
            List<BaseDeviceControlFragment.ActionItem> list = new ArrayList<>();
            list.addAll(Arrays.asList(items));
            // the reconfigure entry goes right before the delete/unbind entry
            list.add(3, reconfigItem);
            items = new BaseDeviceControlFragment.ActionItem[list.size()];
            list.toArray(items);
        }
        return items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_controller_speaker, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the empty catch lets view teardown finish in that case.
        try {
            activity.unregisterReceiver(speakerIdReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver speakerIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("speakerId");
            handleSpeakerId(id);
        }

    };

    private void handleSpeakerId(String speakerId) {
    }

    @Override
    public void onClick(View v) {
    }
}
