/*
 * Control page for one device that fills in name and location, offers a beep button, and draws the
 * device's state. device, rootView, mainHandler and pageHost come from the base class.
 * onOperationSucceeded first rewrites the switch status stored on the DumbDevice and then draws
 * the icon, status text and battery row from that status. The page runs it once here and then
 * calls queryDeviceStatus. The beep callback is wrapped by InnerClassHelper and posts its view
 * changes through mainHandler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;

public class CommonDeviceControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {

    protected View dividerView;
    protected ConstraintLayout mainFunctionContainer;
    private ImageView deviceTypeIcon;
    private LinearLayout batteryLayout;
    private ImageView batteryLevelIcon;
    private TextView batteryLevelTextView;
    private TextView deviceNameTextView;
    protected TextView statusTextView;
    private TextView locationTextView;
    protected Button beepButton;
    protected Button lockButton;
    protected TextView lockDurationTextView;
    protected TextView tipsTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the protected views below are kept so subclasses can reach
        // them.
        rootView = inflater.inflate(R.layout.cy_fragment_common_device_control, null);

        dividerView = rootView.findViewById(R.id.line_divider);
        deviceTypeIcon = rootView.findViewById(R.id.iv_dev_type);
        statusTextView = rootView.findViewById(R.id.tv_dev_status);
        beepButton = (Button) rootView.findViewById(R.id.btn_device_beep);
        lockButton = (Button) rootView.findViewById(R.id.btn_lock);
        lockDurationTextView = (TextView) rootView.findViewById(R.id.tv_lock_opened_duration);
        deviceNameTextView = rootView.findViewById(R.id.tv_dev_name);
        locationTextView = rootView.findViewById(R.id.tv_location);
        batteryLayout = rootView.findViewById(R.id.ll_dev_battery);
        batteryLevelIcon = rootView.findViewById(R.id.iv_dev_battery_level);
        batteryLevelTextView = rootView.findViewById(R.id.tv_battery_level);
        mainFunctionContainer = rootView.findViewById(R.id.cl_device_main_function_container);
        tipsTextView = rootView.findViewById(R.id.btn_tips);

        // Device can be null; onOperationSucceeded dereferences it unchecked, so it only runs when
        // a device is present, while queryDeviceStatus is called either way.
        if(device != null) {
            deviceNameTextView.setText(device.getName());
            locationTextView.setText(device.getLocation().getLocateValue());
        }
        // The beep button shows only for a non-null device that reports beep support.
        if(device != null && device.isSupportBeep()){
            beepButton.setVisibility(View.VISIBLE);
        }else{
            beepButton.setVisibility(View.GONE);
        }
        beepButton.setOnClickListener(this);
        if(device != null) {
            onOperationSucceeded();
        }
        queryDeviceStatus();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onOperationSucceeded() {
        DeviceType deviceType = device.getType();
        Integer percentage;

        if(DumbDevice.class.isInstance(device)){
            DumbDevice dev = (DumbDevice) device;
            // An infrared device takes its availability from the controller found by its address;
            // no controller means unavailable. It is then set ON before the switchable rules
            // apply.
            if(InfraredControlledDevice.class.isInstance(dev)){
                DumbDevice controller = DeviceUtils.findControllerByAddr(DeviceMgr.getDumbDevices(), dev.getAddr());
                dev.setAvailable(controller == null ? false : controller.isAvailable());

                dev.setSwitchStatus(DumbDevice.SwitchStatus.ON);
            }

            // Switchable types: unavailable becomes UNKNOWN, a smart lock still UNKNOWN becomes
            // OFF, and any other available device still UNKNOWN becomes ON. An available lock left
            // UNKNOWN therefore ends OFF, because the lock rule runs first.
            if(DeviceUtils.isSwitchable(deviceType)){//是开关设备
                if(!dev.isAvailable())
                    dev.setSwitchStatus(DumbDevice.SwitchStatus.UNKNOWN);
                if(deviceType == DeviceType.SMART_LOCK && dev.getSwitchStatus() == SwitchStatus.UNKNOWN){
                    dev.setSwitchStatus(SwitchStatus.OFF);
                }
                if(dev.isAvailable() && dev.getSwitchStatus() == SwitchStatus.UNKNOWN)
                    dev.setSwitchStatus(DumbDevice.SwitchStatus.ON);
            } else {
                // Non-switchable types carry only availability: ON when available, otherwise
                // UNKNOWN.
                dev.setSwitchStatus(dev.isAvailable() ? DumbDevice.SwitchStatus.ON : SwitchStatus.UNKNOWN);
            }

            // No logged-in user or an offline hub forces OFF over every rule above.
            if(!UserManager.isLogined() || !isHubOnline())
                dev.setSwitchStatus(DumbDevice.SwitchStatus.OFF);

            if(UserManager.isLogined() && isHubOnline()) {
                SwitchStatus status;
                if(!dev.isDeviceStatusDependSwitchStatus() && dev.isAvailable())
                    status = SwitchStatus.ON;
                else if(dev.isDeviceStatusDependSwitchStatus())
                    status = dev.getSwitchStatus();
                else
                    status = SwitchStatus.OFF;
            } else {
                dev.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
            }

            // The icon depends on type, control type and the final status, so it must be picked
            // after the rules above.
            int icon = DeviceUtils.getDeviceIcon(deviceType, dev.getCtl_type(), dev.getSwitchStatus());
            deviceTypeIcon.setImageResource(icon);

            // The status text is hidden only for ON and shown for OFF and UNKNOWN.
            switch (dev.getSwitchStatus()) {
                case ON:
                    statusTextView.setVisibility(View.GONE);
                    break;
                case OFF:
                case UNKNOWN:
                    statusTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // The battery row is hidden for remote-controllable types and for special devices.
            // Otherwise it is shown only when the device is low-powered or flagged to show its
            // percentage, and the percentage is non-null.
            if(!DeviceUtils.isRemoteControllable(deviceType)){
                percentage = dev.getBatteryPercentage();
                if(DeviceUtils.isSpecialDevice(deviceType, dev.getProductCode())){
                    batteryLayout.setVisibility(View.GONE);
                }else if((dev.isLowerPower() || dev.isTheDevShouldShowBatteryPercentage()) && percentage != null){
                    batteryLayout.setVisibility(View.VISIBLE);
                    int batteryIcon;
                    // Thresholds use strict greater-than: 61 picks icon4, 60 picks icon3, 1 picks
                    // icon1 and 0 or below picks icon0.
                    if (percentage > 80){
                        batteryIcon = R.drawable.new_battery_icon5;
                    }else if (percentage > 60) {
                        batteryIcon = R.drawable.new_battery_icon4;
                    } else if (percentage > 40) {
                        batteryIcon = R.drawable.new_battery_icon3;
                    } else if (percentage > 20) {
                        batteryIcon = R.drawable.new_battery_icon2;
                    } else if (percentage > 0) {
                        batteryIcon = R.drawable.new_battery_icon1;
                    } else {
                        batteryIcon = R.drawable.new_battery_icon0;
                    }
                    batteryLevelIcon.setImageResource(batteryIcon);
                    // Formats the value with a percent sign, so 61 displays as "61%".
                    batteryLevelTextView.setText(String.format("%1$d%%", percentage));
                }else{
                    batteryLayout.setVisibility(View.GONE);
                }
            }else{
                batteryLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_device_beep:
                // Casts device to DumbDevice, so this button expects that type. The callback is
                // passed through InnerClassHelper.createProxyInnerClassInstance with this
                // fragment.
                DeviceCommands.beep((DumbDevice) device, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        // Each callback posts its view work through mainHandler so loading and
                        // title changes run on that handler's thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading("");
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                break;
        }
    }

}
