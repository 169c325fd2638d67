/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble:FastBleLib, not served by any registry).
 * A device found by a scan: the framework BluetoothDevice and its advertised name. Parcelable,
 * so it travels in Intent extras.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    private final BluetoothDevice device;
    private final String advertisedName;

    public BleDevice(BluetoothDevice device, String advertisedName) {
        this.device = device;
        this.advertisedName = advertisedName;
    }

    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        advertisedName = in.readString();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Advertised name, else the name the framework knows (null when unknown or not permitted). */
    public String getName() {
        if (advertisedName != null || device == null) {
            return advertisedName;
        }
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /** Name and address together (identifies a device in lists). */
    public String getKey() {
        return getName() + getMac();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(advertisedName);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
