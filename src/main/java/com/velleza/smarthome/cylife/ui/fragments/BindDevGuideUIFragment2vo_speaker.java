/*
 * Wi-Fi credential step of the binding guide. The user picks a network through
 * WifiConfigGetDialogFragment, and the chosen ScanResult is read in onActivityResult. The user
 * types a password unless the network is open. On next, the SSID and password are written into the
 * arguments of the following pager page before the pager moves to it. The password field is
 * enabled only for encrypted networks, and that enabled state decides whether a password is
 * required.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavarel.mobile.sdk.util.AddressConfig;
import com.velleza.smarthome.cylife.R;

public class BindDevGuideUIFragment2vo_speaker extends BaseSmartHomeFragment {
    private EditText passwordView;
    /**
     * Set from the network picked in onActivityResult; stays null until a network is chosen, which
     * blocks next.
     */
    private String wifiSsid = null;
    private String wifiPassword = null;

    private TextView ssidView;

    private ViewPager pager;

    @Override
    public void onResume() {
        super.onResume();
        if (pager == null) {
            // The root view's parent is the hosting ViewPager, looked up once on first resume.
            pager = (ViewPager) rootView.getParent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_frag_bind_dev_guide_ui_2_vo_speaker, null);
        ssidView = (TextView) rootView.findViewById(R.id.tv_wifi_ssid);
        passwordView = (EditText) rootView.findViewById(R.id.et_wifi_psw);
        ssidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择WIFI
                WifiConfigGetDialogFragment.showWifiDialog(activity, BindDevGuideUIFragment2vo_speaker.this);
            }
        });
        rootView.findViewById(R.id.tv_password_control).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView passwordCtrl = (TextView) v;
                // The selected state tracks the toggle: each tap swaps the input type and label,
                // then flips the selection.
                if (passwordCtrl.isSelected()) {
                    passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordCtrl.setText(R.string.cy_show_wifi_password);
                } else {
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordCtrl.setText(R.string.cy_hide_wifi_password);
                }
                //避免输入框光标闪到最前
                passwordView.setSelection(passwordView.getText().length());
                passwordCtrl.setSelected(!passwordCtrl.isSelected());
            }
        });
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(wifiSsid)) {
                    //开放网络的密码框不可用, 不需要密码
                    wifiPassword = passwordView.isEnabled() ? passwordView.getText().toString() : "";
                    // An enabled but empty password field blocks progress and shows a hint
                    // instead.
                    if (passwordView.isEnabled() && TextUtils.isEmpty(wifiPassword)) {
                        pageHost.setTitleResArgs(R.string.cy_hint_input_wifi_password, new int[0]);
                    } else {
                        // getItem returns the next page's fragment. The values go into its
                        // arguments, created if absent, so that page can read "WifiSSID" and
                        // "WifiPassword". A next page must exist.
                        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
                        Fragment fragment = adapter.getItem(pager.getCurrentItem() + 1);
                        Bundle arguments = fragment.getArguments();
                        if (arguments == null) {
                            arguments = new Bundle();
                            fragment.setArguments(arguments);
                        }
                        arguments.putString("WifiSSID", wifiSsid);
                        arguments.putString("WifiPassword", wifiPassword);
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                } else {
                    pageHost.setTitleResArgs(R.string.cy_hint_input_wifi_name, new int[0]);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code is handled; the "SelectedWifi" extra carries the
        // ScanResult.
        if (requestCode == 134774927
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ScanResult result = data.getParcelableExtra("SelectedWifi");
                ssidView.setText(result.SSID);
                wifiSsid = result.SSID;
                // An encrypted network needs a password, so the field is enabled with a hint. An
                // open network disables it, which makes next send an empty password.
                if (AddressConfig.isEncrypted(result)) {
                    passwordView.setEnabled(true);
                    passwordView.setHint(R.string.cy_hint_input_wifi_password);
                } else {
                    passwordView.setEnabled(false);
                    passwordView.setHint(null);
                }
            }
        }
    }
}
