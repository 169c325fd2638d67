/*
 * Keeps the SDK's in-memory registry of known devices as two process-wide static lists, one of
 * WiseDevice and one of DumbDevice, plus the current hub device and a uid-to-mobile map. Bulk
 * setters replace a whole list, while addDevice, updateDevice and removeDeviceById change single
 * entries and then call DeviceMgr.notifyDevListDataChangedListener. Device access goes through the
 * DeviceDataCenter class lock, either by static synchronized methods or by explicit synchronized
 * blocks on the class, and the list getters hand out copies rather than the live lists.
 * setWiseDevices also recomputes the hub and pushes its online state to ConnManager.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.conn.ConnManager;
import com.quavarel.mobile.sdk.conn.HubStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备数据中心
 */

public class DeviceDataCenter {

    /**
     * Live backing lists; the list getters return new ArrayList copies of them, so callers never
     * iterate these directly.
     */
    private static List<WiseDevice> mWiseDevices = new ArrayList<>();
    private static List<DumbDevice> mDumbDevices = new ArrayList<>();
    /**
     * Hub taken from mWiseDevices by setWiseDevices or
     * updateDeviceWithoutNotifyDevListDataChanged; null when no hub is known, which getHubDeviceId
     * turns into an empty string.
     */
    private static WiseDevice mHubDevice;
    /**
     * Keyed by the uid as a decimal string, e.g. uid 42 is stored under "42", so the int-based
     * accessors convert with String.valueOf before every lookup.
     */
    private static ConcurrentHashMap<String, String> mRcBindUserInfo = new ConcurrentHashMap<>();

    public static void clear() {
        mWiseDevices.clear();
        mDumbDevices.clear();
        mHubDevice = null;
        mRcBindUserInfo.clear();
    }

    /**
     * Replaces the map wholesale; ConcurrentHashMap rejects null keys and values, so a null entry
     * in bindUserInfo makes putAll throw after the clear has already emptied the map.
     */
    public static void setRcBindUserInfo(Map<String, String> bindUserInfo) {
        mRcBindUserInfo.clear();
        mRcBindUserInfo.putAll(bindUserInfo);
    }

    public static void addRcBindUserInfo(int uid, String mobile) {
        mRcBindUserInfo.put(String.valueOf(uid), mobile);
    }

    public static String getRcBindUserMobile(int uid) {
        return mRcBindUserInfo.get(String.valueOf(uid));
    }

    /**
     * Wise devices come first, then dumb ones; the returned list is new, but its elements are the
     * stored objects themselves.
     */
    static synchronized List<Device> getDevices() {
        List<Device> devices = new ArrayList<>();
        devices.addAll(mWiseDevices);
        devices.addAll(mDumbDevices);
        return devices;
    }

    static AbsSpeaker getFirstOnlineSpeaker() {
        synchronized (DeviceDataCenter.class) {
            // Returns the first AbsSpeaker in list order that reports isOnline, or null when none
            // does.
            for (WiseDevice dev : mWiseDevices) {
                if (dev instanceof AbsSpeaker) {
                    if (dev.isOnline()) {
                        return (AbsSpeaker) dev;
                    }
                }
            }

            return null;
        }
    }

    public static void setWiseDevices(List<WiseDevice> wiseDevices) {
        synchronized (DeviceDataCenter.class) {
            mWiseDevices.clear();
            // A null or empty argument leaves the list empty, which then forces the hub to null
            // and the status to OFFLINE.
            if (wiseDevices != null && !wiseDevices.isEmpty()) {
                mWiseDevices.addAll(wiseDevices);
            }
            mHubDevice = null;
            // No break: if several devices report isHubDev, the last one in the list wins, e.g.
            // hubs A then B leave mHubDevice set to B.
            for (WiseDevice dev : mWiseDevices) {
                if (dev.isHubDev()) {
                    mHubDevice = dev;
                }
            }

            // Hub status is rewritten on every call, ONLINE only when a hub was found and that hub
            // is online.
            if (mHubDevice != null && mHubDevice.isOnline()) {
                ConnManager.getInstance().setHubStatus(HubStatus.ONLINE);
            } else {
                ConnManager.getInstance().setHubStatus(HubStatus.OFFLINE);
            }
        }
    }

    public static synchronized List<WiseDevice> getWiseDevices() {
        return new ArrayList<>(mWiseDevices);
    }

    public static synchronized void setDumbDevices(List<DumbDevice> dumbDevices) {
        mDumbDevices.clear();
        if (dumbDevices != null && !dumbDevices.isEmpty()) {
            mDumbDevices.addAll(dumbDevices);
        }
    }

    /**
     * Returns the first match in list order; a null addr matches nothing because equals(null) is
     * false.
     */
    public static synchronized DumbDevice findDumbDeviceByAddr(String addr) {
        for (DumbDevice dev : mDumbDevices) {
            if (dev.getAddr().equals(addr)) {
                return dev;
            }
        }
        return null;
    }

    public static synchronized List<DumbDevice> getDumbDevices() {
        return new ArrayList<>(mDumbDevices);
    }

    public static List<AbsSpeaker> getSpeakers() {
        synchronized (DeviceDataCenter.class) {
            List<AbsSpeaker> speakers = new ArrayList<>();
            for (WiseDevice dev : mWiseDevices) {
                if (dev instanceof AbsSpeaker) {
                    speakers.add((AbsSpeaker) dev);
                }
            }

            return speakers;
        }
    }

    /**
     * 根据设备id获取设备信息
     */
    public static synchronized Device getDeviceById(String devId) {
        // Wise devices are searched before dumb ones, so an id present in both lists resolves to
        // the wise one; the nested synchronized calls re-enter the class lock already held.
        Device device = getWiseDeviceById(devId);
        if (device == null) {
            device = getDumbDeviceById(devId);
        }
        return device;
    }

    public static WiseDevice getWiseDeviceById(String devId) {
        synchronized (DeviceDataCenter.class) {
            for (WiseDevice dev : mWiseDevices) {
                if (dev.getId().equals(devId)) {
                    return dev;
                }
            }

            return null;
        }
    }

    public static DumbDevice getDumbDeviceById(String devId) {
        synchronized (DeviceDataCenter.class) {
            for (DumbDevice dev : mDumbDevices) {
                if (dev.getId().equals(devId)) {
                    return dev;
                }
            }

            return null;
        }
    }

    public static synchronized WiseDevice getHubDevice() {
        return mHubDevice;
    }

    public static synchronized String getHubDeviceId() {
        return mHubDevice == null ? "" : mHubDevice.getId();
    }

    static WiseTV getWiseTV() {
        synchronized (DeviceDataCenter.class) {
            // Returns the first WiseTV in list order, or null when the list has none.
            for (WiseDevice device : mWiseDevices) {
                if (device instanceof WiseTV) {
                    return (WiseTV) device;
                }
            }

            return null;
        }
    }

    public static synchronized void updateDeviceWithoutNotifyDevListDataChanged(Device device) {
        if (device == null || TextUtils.isEmpty(device.getId())) {
            return;
        }

        // Replaces the first entry with the same id at its existing index, so list order is kept;
        // an id not yet stored is not added.
        if (device instanceof DumbDevice) {
            for (int index = 0; index < mDumbDevices.size(); index++) {
                DumbDevice dumbDevice = mDumbDevices.get(index);
                if (dumbDevice.getId().equals(device.getId())) {
                    mDumbDevices.set(index, (DumbDevice) device);
                    break;
                }
            }
        } else if (device instanceof WiseDevice) {
            for (int index = 0; index < mWiseDevices.size(); index++) {
                WiseDevice devieInDataCenter = mWiseDevices.get(index);
                if (devieInDataCenter.getId().equals(device.getId())) {
                    mWiseDevices.set(index, (WiseDevice) device);
                    break;
                }
            }
            // The hub reference follows the new object even when no list entry matched, and it is
            // only assigned here, not cleared when a replacement no longer reports isHubDev.
            if (((WiseDevice) device).isHubDev()) {
                mHubDevice = (WiseDevice) device;
            }
        }
    }

    public static synchronized void updateDevice(Device device) {
        if (device == null || TextUtils.isEmpty(device.getId())) {
            return;
        }

        // The id check above is repeated so that rejected input returns before any listener is
        // notified.
        updateDeviceWithoutNotifyDevListDataChanged(device);

        DeviceMgr.notifyDevListDataChangedListener();
    }

    public static synchronized void addTestDevice(Device devcie) {
        // Appends without a duplicate-id check and without notifying listeners; null or other
        // Device types are skipped because both instanceof tests are false.
        if (devcie instanceof DumbDevice) {
            mDumbDevices.add((DumbDevice) devcie);
        } else if (devcie instanceof WiseDevice) {
            mWiseDevices.add((WiseDevice) devcie);
        }
    }

    public static synchronized void addDevice(Device device) {
        if (device == null) {
            return;
        }

        // An existing id takes the update path, which replaces the entry and notifies on its own,
        // so with the notification below listeners fire twice in that case.
        Device currDevice = getDeviceById(device.getId());
        if (currDevice != null) {
            updateDevice(device);
        } else {
            if (device instanceof DumbDevice) {
                mDumbDevices.add((DumbDevice) device);
            } else if (device instanceof WiseDevice) {
                mWiseDevices.add((WiseDevice) device);
            }
        }

        DeviceMgr.notifyDevListDataChangedListener();
    }

    public static void removeDeviceById(String devId) {
        synchronized (DeviceDataCenter.class) {
            // A null or empty id returns without notifying listeners.
            if (TextUtils.isEmpty(devId)) {
                return;
            }

            // Dumb devices are checked first; at most one entry, the first match in one list, is
            // removed.
            DumbDevice foundDev = null;
            for (DumbDevice device : mDumbDevices) {
                if (device.getId().equals(devId)) {
                    foundDev = device;
                    break;
                }
            }

            if (foundDev == null) {
                WiseDevice delDev = null;
                for (WiseDevice device : mWiseDevices) {
                    if (device.getId().equals(devId)) {
                        delDev = device;
                        break;
                    }
                }

                if (delDev != null) {
                    mWiseDevices.remove(delDev);
                }
            } else {
                mDumbDevices.remove(foundDev);
            }

            // Listeners are notified even when no device had that id.
            DeviceMgr.notifyDevListDataChangedListener();
        }
    }
}
