/*
 * Builds the personal-center screen, a column of six ripple buttons, each of which opens its own
 * activity once its ripple finishes. Content filling and per-type view updates are passed to a
 * MeFragmentHelper held in the inherited listener field. The data-statistics button appears only
 * when the currently bound device is one of the two desktop-robot types, and this is checked again
 * on every resume.
 */
package com.velleza.smartrobot.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.DeviceManageActivity;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.activity.RankingPersonalActivity;
import com.velleza.smartrobot.activity.SettingActivity;
import com.velleza.smartrobot.activity.UpdatePasswordActivity;
import com.velleza.smartrobot.activity.UpdateUserInfoActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.utils.ViewUtils;

/**
 * 个人中心
 */
public class MeFragment extends BaseFragment implements RippleView.OnRippleCompleteListener {

    @Override
    protected void updateTitle() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.my);
    }

    public MeFragment() {
        // Set in the constructor because onCreateView calls listener.refreshContent, which needs
        // it.
        listener = new MeFragmentHelper(this);
    }

    RippleView messagesButton;
    RippleView personalInfoButton;
    RippleView updatePasswordButton;
    RippleView deviceManageButton;
    RippleView settingButton;
    RippleView dataStatisticsButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, null);
        messagesButton = ViewUtils.findView(rootView, R.id.btn_messages);
        personalInfoButton = ViewUtils.findView(rootView, R.id.btn_personal_info);
        updatePasswordButton = ViewUtils.findView(rootView, R.id.btn_update_password);
        deviceManageButton = ViewUtils.findView(rootView, R.id.btn_device_manage);
        settingButton = ViewUtils.findView(rootView, R.id.btn_setting);
        dataStatisticsButton = ViewUtils.findView(rootView, R.id.btn_data_statistics);

        // The fragment listens to all six buttons, and onComplete tells them apart by view id.
        messagesButton.setOnRippleCompleteListener(this);
        personalInfoButton.setOnRippleCompleteListener(this);
        updatePasswordButton.setOnRippleCompleteListener(this);
        deviceManageButton.setOnRippleCompleteListener(this);
        settingButton.setOnRippleCompleteListener(this);
        dataStatisticsButton.setOnRippleCompleteListener(this);

        // Runs after every button is bound, so the helper can reach the inflated views.
        listener.refreshContent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again each time the screen resumes, so the button follows the device binding
        // current at that moment.
        refreshStatisticsVisibility();
    }

    public void refreshStatisticsVisibility() {
        // Returns before the view exists or when no device is bound; the button then keeps
        // whatever visibility it already had.
        if (null == dataStatisticsButton || null == VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class))
            return;
        // Either desktop-robot variant, Wi-Fi or not, makes the statistics button visible.
        if (VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
                || VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType()) {
            dataStatisticsButton.setVisibility(View.VISIBLE);
            listener.updateViewByType(1, dataStatisticsButton);
        } else {
            dataStatisticsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Stays null for an id the switch does not list, and then nothing is launched.
        Intent intent = null;
        switch (rippleView.getId()) {
            case R.id.btn_messages:
                // Messages need a controlled device. Without one a toast is shown and no screen
                // opens.
                if (null == VellezaConfig.getCurrentDevice()) {
                    showToast(getResources().getString(R.string.tips_no_controled_device));
                    return;
                }
                intent = new Intent(activity, MessageActivity.class);
                // The sender is the current device's serial number and the receiver is the
                // logged-in user's login name.
                intent.putExtra("Sender", VellezaConfig.getCurrentSerialNumber());
                intent.putExtra("Receiver", VellezaConfig.getCurrentUser().getLoginName());
                break;
            case R.id.btn_personal_info:
                intent = new Intent(activity, UpdateUserInfoActivity.class);
                break;
            case R.id.btn_update_password:
                intent = new Intent(activity, UpdatePasswordActivity.class);
                break;
            case R.id.btn_device_manage:
                intent = new Intent(activity, DeviceManageActivity.class);
                break;
            case R.id.btn_setting:
                intent = new Intent(activity, SettingActivity.class);
                break;
            case R.id.btn_data_statistics:
                intent = new Intent(activity, RankingPersonalActivity.class);
                break;
        }
        if (intent != null)
            launchActivity(intent);
    }
}
