/*
 * Backs a Wi-Fi list. The caller's list is kept by reference and reordered in place.
 * setConnectedBssid flags each entry by exact BSSID match and moves the first match to the top.
 * Rows show the SSID, a status label visible only when connected, and a connected or unconnected
 * icon, and each row is tagged with its SSID.
 */
package com.velleza.smartrobot.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.WifiInfo;
import com.velleza.smartrobot.utils.ViewUtils;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private Activity activity;

    private List<WifiInfo> wifiList;

    public WifiListAdapter(Activity activity) {
        this.activity = activity;

    }

    public void setWifiList(List<WifiInfo> list) {
        this.wifiList = list;
    }

    /**
     * Does nothing when the list is empty or the BSSID is null, so earlier flags stay as they
     * were. Otherwise every flag is recomputed. For example, BSSIDs [a, b, c] with b connected
     * give index 1, and the list becomes [b, a, c].
     */
    public void setConnectedBssid(String connectedbssid) {
        int count = getCount();
        if (count > 0 && connectedbssid != null) {
            int index = -1;
            for (int i = 0, size = count; i < size; i++) {
                WifiInfo wifiInfo = wifiList.get(i);
                wifiInfo.isConnected = wifiInfo.BSSID.equals(connectedbssid);
                if (wifiInfo.isConnected && index == -1)
                    index = i;
            }
            if (index != -1 && count > 1) {
                //将连接了的WIFI 热点换到 列表的头部。
                WifiInfo connectedInfo = wifiList.get(index);
                wifiList.remove(index);
                wifiList.add(0, connectedInfo);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for rows before setWifiList
        // supplies data.
        return wifiList == null ? 0 : wifiList.size();
    }


    @Override
    public Object getItem(int i) {
        // No item objects are exposed. Row data is read straight from the list in getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(activity, R.layout.list_item_wifi, null);
        }
        TextView mWifi_ssid = ViewUtils.ViewHolder.findCachedView(view, R.id.mWifi_ssid);
        TextView mWifi_status = ViewUtils.ViewHolder.findCachedView(view, R.id.mWifi_status);
        ImageView iv_icon = ViewUtils.ViewHolder.findCachedView(view, R.id.mWifi_icon);


        WifiInfo wifiInfo = this.wifiList.get(i);
        mWifi_ssid.setText(wifiInfo.SSID);
        mWifi_status.setVisibility(wifiInfo.isConnected ? View.VISIBLE : View.GONE);
        iv_icon.setImageResource(wifiInfo.isConnected ? R.drawable.wifi1 : R.drawable.wifi_unconnected);

        // The SSID is stored under the mWifi_ssid id key, so code holding only the row view can
        // read which network it shows.
        view.setTag(R.id.mWifi_ssid, wifiInfo.SSID);
        return view;
    }
}
