/*
 * Lists BLE devices, treating two entries as the same device when BleDevice.getKey() matches.
 * Adding a device first removes any entry with that key, so re-adding one moves it to the end with
 * the newer object. removeDisconnected drops entries the FastBle manager no longer reports as
 * connected. Rows show the device name, or 未知设备 when the name is empty. None of the mutators call
 * notifyDataSetChanged, so the caller must refresh the list.
 */
package com.velleza.smartrobot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.velleza.smartrobot.R;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<BleDevice> devices;

    public BleDeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    public void addDevice(BleDevice bleDevice) {
        removeDevice(bleDevice);
        devices.add(bleDevice);
    }

    public void removeDevice(BleDevice bleDevice) {
        for (int i = 0; i < devices.size(); i++) {
            BleDevice device = devices.get(i);
            if (bleDevice.getKey().equals(device.getKey())) {
                devices.remove(i);
            }
        }
    }

    /**
     * The index steps back after each removal so the element shifted into slot i is checked too.
     * For example, with [A, B] both disconnected, removing A moves B to index 0, and i-- followed
     * by i++ revisits 0.
     */
    public void removeDisconnected() {
        for (int i = 0; i < devices.size(); i++) {
            BleDevice device = devices.get(i);
            if (!com.clj.fastble.BleManager.getInstance().isConnected(device)) {
                devices.remove(i);
                i--;
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public BleDevice getDevice(int i) {
        if (i > devices.size()) return null;
        return devices.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag. A new row is inflated without a
        // parent and gets its holder attached before first use.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.adapter_device, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_blue);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
        }

        BleDevice bleDevice = getDevice(position);
        // When no device is returned, the row is not updated and keeps any name from its previous
        // use.
        if (bleDevice != null) {
            String name = bleDevice.getName();
            if (TextUtils.isEmpty(name)) {
                holder.name.setText("未知设备");
            } else {
                holder.name.setText(name);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
