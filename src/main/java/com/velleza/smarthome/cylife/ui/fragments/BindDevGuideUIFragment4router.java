/*
 * Last router guide step. It shows the phone's current Wi-Fi, or a prompt to join the router
 * hotspot, and links to the system Wi-Fi settings. On completion it opens the hub registration
 * page with the device type. The Wi-Fi text is refreshed on every resume, so returning from the
 * settings screen updates it.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.velleza.smarthome.cylife.R;

public class BindDevGuideUIFragment4router extends BindDevGuideUIFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.cy_frag_bind_dev_guide_ui_4_router;
    }

    @Override
    public String getStepName() {
        // With no step name, the base class still calls setText with null if tv_stepName exists.
        return null;
    }

    @Override
    public int getGuideImageRes() {
        return R.drawable.icon_guide_router_4;
    }

    @Override
    public String getGuideText() {
        return activity.getString(R.string.cy_guide_router_phone_connect_wifi);
    }

    @Override
    public void onDeviceTypeSelected(DeviceType deviceType) {
        // Passes the type under "device_type" and shares this page's controller with the
        // registration page.
        BaseSmartHomeFragment fragment = new HubRegisterFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("device_type", deviceType);
        fragment.setPageHost(pageHost);
        fragment.setArguments(arguments);
        pageHost.showFragment(7, fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWifiInfo();
    }

    /**
     * Reads the connection info on each call. Missing info, or an empty BSSID together with an
     * SSID containing "unknown", is treated as not connected and shows the hotspot prompt.
     */
    private void refreshWifiInfo() {
        TextView tvCurrentWifi = (TextView) rootView.findViewById(R.id.tv_current_wifi);
        TextView tvToSetWifi = (TextView) rootView.findViewById(R.id.tv_toSetWifi);

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            tvCurrentWifi
                    .setText(R.string.cy_guide_router_connect_phone_to_router_hotspot);
        } else {
            String mac = connectionInfo.getBSSID();
            String ssid = connectionInfo.getSSID();
            if (TextUtils.isEmpty(mac) && ssid.contains("unknown")) {
                tvCurrentWifi
                        .setText(R.string.cy_guide_router_connect_phone_to_router_hotspot);
            } else {
                // Otherwise the SSID is shown as the system reports it, which may include
                // surrounding quotes.
                tvCurrentWifi
                        .setText(String.format(activity.getString(R.string.cy_format_current_wifi),ssid));
            }
        }
        tvToSetWifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvToSetWifi.setText(R.string.cy_to_config_wifi);
        tvToSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; onResume refreshes the label when the user
                // returns.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

    }
}
