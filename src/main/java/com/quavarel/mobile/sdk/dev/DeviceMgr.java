/*
 * Manages the device list for the app through static methods, with the stored data held in
 * DeviceDataCenter. addDevice and deleteDevice run on a background thread. Each sends a bind or
 * unbind request, checks the HttpResult, and updates DeviceDataCenter only when the request
 * succeeds. updateDeviceByVoiceService turns a JSON device array into DumbDevice objects, matching
 * entries to existing devices by address and gathering switch channel keys per address. Two static
 * listener sets are locked on themselves, so listeners can be added, removed and notified from
 * different threads.
 */
package com.quavarel.mobile.sdk.dev;

import android.util.Log;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;
import com.quavarel.mobile.sdk.msg.WiseDevFoundMsg;
import com.quavarel.mobile.sdk.user.SecurityDataLoader;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceMgr {

    /**
     * Listeners told about newly found devices. A HashSet keeps a listener that is added twice
     * only once, and every access locks on this set.
     */
    private static Set<OnNewDevFoundListener> mOnNewDevFoundListeners = new HashSet<OnNewDevFoundListener>();

    /**
     * Listeners told when the device list data changes. It uses the same one-entry-per-listener
     * and lock-on-the-set rules as the set above.
     */
    private static Set<OnDevListDataChangedListener> mOnDevListDataChangedListener = new HashSet<DeviceMgr.OnDevListDataChangedListener>();

    /**
     * Empties both listener sets only. The device data held by DeviceDataCenter is not touched.
     */
    public static void clear() {
        mOnNewDevFoundListeners.clear();
        mOnDevListDataChangedListener.clear();
    }

    public static void loadData(StatusCallback callback) {
        SecurityDataLoader.loadUserData(callback);
    }


    /**
     * 绑定设备
     *
     * @param devFoundMsg device to add
     * @param location    location of device
     * @param callback    callback
     */
    public static void addDevice(final DevFoundMsg devFoundMsg, final Device.Location location, final StatusCallback callback) {
        // Work runs on a background thread. onSuccess is called first, before any request, so it
        // only signals that the work has started. The real outcome arrives later as either onError
        // or onFinish.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result;
                // The confirm call depends on the message subclass: a dumb device is confirmed by
                // IP and a wise device by MAC. In both cases the location is sent as its toString
                // text.
                if (devFoundMsg instanceof DumbDevFoundMsg) {
                    result = DumbDeviceBiz.confirmNewDumbDevice(devFoundMsg.getIp(), location.toString(), devFoundMsg.getDevName());
                } else if (devFoundMsg instanceof WiseDevFoundMsg) {
                    result = WiseDeviceBiz.confirmNewWiseDevice(devFoundMsg.getMac(), location.toString(), devFoundMsg.getDevName());
                } else {
                    // Any other message subclass sends no request. The fixed code 118 then goes
                    // through the same result checks below.
                    result = new HttpResult();
                    result.code = 118;
                }

                // The network error check comes before isSuccess, so a transport failure gets the
                // network message instead of the generic add-failed message.
                if (result.isNetworkError()) {
                    // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    // 绑定失败
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_add_dev_failed));
                    }
                } else {
                    // 绑定成功, 更新本地数据
                    addDeviceInner(devFoundMsg, location, (JSONObject) result.data);

                    // onFinish is called only after addDeviceInner has stored the new device, so
                    // the caller already sees it in DeviceDataCenter.
                    if (callback != null) {
                        callback.onFinish();
                    }

                    DeviceType deviceType = null;
                    // Only the two remote-control types trigger a reload of the remote-control
                    // binding info. This happens after onFinish, so the caller is not kept waiting
                    // for it.
                    if ((deviceType = DeviceType.get(devFoundMsg.getDevType())) == DeviceType.SUPER_REMOTE_CONTROL
                            || deviceType == DeviceType.SMART_REMOTE_CONTROL) {
                        DumbDeviceBiz.loadRcBindUserInfo();
                    }
                }

            }
        });
    }

    /**
     * Builds the local Device from the found message and the server's response JSON, then
     * registers it with DeviceDataCenter.
     */
    private static void addDeviceInner(DevFoundMsg devFoundMsg, Device.Location location, JSONObject data) {
        DeviceType deviceType = DeviceType.get(devFoundMsg.getDevType());
        // A CONSTANT_TEMP_HUM device is created by the factory as a REMOTE_CONTROL object.
        if(deviceType == DeviceType.CONSTANT_TEMP_HUM) {
            deviceType = DeviceType.REMOTE_CONTROL;
        }
        Device device = DeviceFactory.create(deviceType);
        // The chip id is taken from the message's IP and the product code from its port.
        device.setChipId(devFoundMsg.getIp());
        device.setProductCode(devFoundMsg.getPort());

        // A missing dev_id becomes "0". A missing dev_addr or dev_name becomes an empty string,
        // which is the default of org.json optString.
        device.setId(data.optString("dev_id", "0"));
        device.setAddr(data.optString("dev_addr"));
        device.setName(data.optString("dev_name"));
        device.setLocation(location);
        // For a wise device, the session id comes from the message token, and the device counts as
        // online when the version is not 0. For example, version 0 gives an offline device.
        if (device instanceof WiseDevice) {
            WiseDevice wiseDevice = (WiseDevice)device;
            wiseDevice.setSessionId(((WiseDevFoundMsg)devFoundMsg).getToken());
            wiseDevice.setOnline(((WiseDevFoundMsg)devFoundMsg).getVersion() != 0);
        }
        DeviceDataCenter.addDevice(device);
    }

    /**
     * 删除设备
     *
     * @param device
     */
    public static void deleteDevice(final Device device, final StatusCallback callback) {
        // Uses the same onSuccess-first pattern as addDevice. A null device gets onSuccess and
        // then onFinish, with no request sent.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                if (device == null) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    return;
                }

                HttpResult result;
                // An UnknownDevice gets code 118 and a hub device gets code 116, and neither sends
                // a request. Other wise devices, and all dumb devices, are deleted by id.
                if (device instanceof UnknownDevice) {
                    result = new HttpResult();
                    result.code = 118;
                } else if (device instanceof WiseDevice) {
                    if (((WiseDevice) device).isHubDev()) {
                        result = new HttpResult();
                        result.code = 116;
                    } else {
                        result = WiseDeviceBiz.delWiseDevice(device.getId());
                    }
                } else {
                    result = DumbDeviceBiz.delDumbDevice(device.getId());
                }

                // The local entry is removed by id only on success, so a failed delete leaves
                // DeviceDataCenter unchanged.
                if (result.isNetworkError()) {
                    // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    // 删除失败
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_del_dev_failed));
                    }
                } else {
                    // 移除本地设备
                    DeviceDataCenter.removeDeviceById(device.getId());

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });

    }

    public static AbsSpeaker getFirstOnlineSpeaker(){
        return DeviceDataCenter.getFirstOnlineSpeaker();
    }

    /**
     * These read accessors pass straight through to DeviceDataCenter with no filtering of their
     * own.
     */
    public static List<Device> getDevices() {
        return DeviceDataCenter.getDevices();
    }

    public static List<WiseDevice> getWiseDevices() {
        return DeviceDataCenter.getWiseDevices();
    }

    public static List<DumbDevice> getDumbDevices() {
        return DeviceDataCenter.getDumbDevices();
    }

    public static List<AbsSpeaker> getSpeakers() {
        return DeviceDataCenter.getSpeakers();
    }

    public static Device getDeviceById(String devId) {
        return DeviceDataCenter.getDeviceById(devId);
    }

    /**
     * 根据地址获取设备
     */
    public static DumbDevice getDumbDeviceByAddr(String addr) {
        return DeviceDataCenter.findDumbDeviceByAddr(addr);
    }

    public static interface OnDevListDataChangedListener {
        public void onDevListDataChanged();
    }

    public static interface OnNewDevFoundListener {
        public void onNewDevFound(DevFoundMsg devFoundMsg);
    }

    /**
     * Turns a JSON array of device entries into DumbDevice objects and returns those touched, each
     * listed once. Existing devices are updated in DeviceDataCenter, while new ones are only
     * returned. A null array returns an empty list and notifies no one.
     */
    public static List<DumbDevice> updateDeviceByVoiceService(JSONArray deviceArray) {
        List<DumbDevice> deviceList = new ArrayList<DumbDevice>();
        if (deviceArray != null) {

            // Snapshot of the current dumb devices. It seeds each address group the first time
            // that address is seen.
            List<DumbDevice> tempDeviceList = DeviceMgr.getDumbDevices();

            int length = deviceArray.length();
            JSONObject deviceJSON = null;
            SwitchKey[] switchKeys = null;

            // Devices found so far, grouped by dev_addr. The second map collects channel keys for
            // addresses where no switch device has been found yet.
            Map<String, List<DumbDevice>> deviceGroupByAddr = new HashMap<String, List<DumbDevice>>();
            Map<String, SwitchKey[]> switchKeyGroupByAddr = new HashMap<String, SwitchKey[]>();

            // New switch-capable devices that receive the collected keys after the loop.
            List<SwitchKeyAble> switchKeyAbles = new ArrayList<SwitchKeyAble>();

            String id = "";
            String name = "";
            String deviceTypeString = "";
            DeviceType deviceType = null;
            String productCode = "";
            int channel = 0;
            String devAddr = "";
            Device.Location location;
            boolean isSwich = false;

            // Each entry is handled inside its own try block. A missing field or a bad number
            // skips only that entry.
            for (int i = 0; i < length; i++) {
                try {
                    deviceJSON = deviceArray.getJSONObject(i);
                    deviceTypeString = deviceJSON.getString("dev_type");

                    id = deviceJSON.getString("id");

                    // A "channel" entry describes one key of a switch at an address and has no
                    // device type of its own.
                    isSwich = "channel".equals(deviceTypeString);

                    // Named strings map to fixed types; for example, "air_c" becomes
                    // AIR_CONDITIONER. Any other string is parsed as an integer and looked up with
                    // DeviceType.get(int, null). A non-numeric string is logged and treated as
                    // unknown.
                    switch (deviceTypeString) {
                        case "tv":
                            deviceType = DeviceType.INFRARED_CONTROLED_TV;
                            break;
                        case "air_c":
                            deviceType = DeviceType.AIR_CONDITIONER;
                            break;
                        case "sweep_robot":
                            deviceType = DeviceType.SWEEP_ROBOT;
                            break;
                        case "switch_panel":
                            deviceType = DeviceType.INFRARED_Wireless_Switch_Panel;
                            break;
                        default:
                            if (isSwich) {
                                deviceType = null;
                                break;
                            }

                            try {
                                deviceType = DeviceType.get(Integer.valueOf(deviceTypeString), null);
                            } catch (Exception e) {
                                Log.e("DeviceMgr", "updateDeviceByVoiceService(), deviceType = " + deviceTypeString);
                                deviceType = null;
                                break;
                            }

                            break;
                    }

                    // Entries whose type could not be resolved are skipped, except channel
                    // entries.
                    if (deviceType == null && !isSwich) {
                        continue;
                    }


                    // getString throws when a field is missing. The outer catch then logs the
                    // error and skips the entry.
                    name = deviceJSON.getString("dev_name");
                    productCode = deviceJSON.getString("product_code");
                    location = Device.Location.get(deviceJSON.getString("dev_locate"));

                    DumbDevice device = null;
                    // A non-channel entry starts as a fresh DumbDevice candidate. The entry is
                    // skipped if the factory rejects the type or returns something that is not a
                    // DumbDevice.
                    if (!isSwich) {
                        Device created;
                        try {
                            created = DeviceFactory.create(deviceType);
                        } catch (IllegalArgumentException e) {
                            Log.e("DeviceMgr", "updateDeviceByVoiceService() Unhandled device type in DeviceFactory.create(DeviceType type), type = " + deviceType);
                            continue;
                        }

                        if (!(created instanceof DumbDevice)) {
                            Log.e("DeviceMgr", "updateDeviceByVoiceService(), dev json= " + deviceJSON.toString());
                            continue;
                        }
                        device = (DumbDevice) created;
                    }

                    devAddr = deviceJSON.getString("dev_addr");

                    // The group for an address is filled from the snapshot on first sight. Devices
                    // added at the end of each step are also put in the group, so later entries at
                    // the same address can match them.
                    List<DumbDevice> devices = deviceGroupByAddr.get(devAddr);
                    if (devices == null) {
                        devices = new ArrayList<DumbDevice>();
                        deviceGroupByAddr.put(devAddr, devices);

                        for (DumbDevice dumbDevice : tempDeviceList) {
                            if (dumbDevice.getAddr().equals(devAddr)) {
                                devices.add(dumbDevice);
                            }
                        }
                    }

                    // An existing device of the same type is reused. For a channel entry, the
                    // first SwitchKeyAble device at that address gets the key for dev_channel,
                    // using the entry's name.
                    DumbDevice tempDevice = null;
                    if (devices.size() > 0) {
                        for (DumbDevice dumbDevice : devices) {
                            DeviceType temp = dumbDevice.getType();

                            if (temp == deviceType) {
                                tempDevice = dumbDevice;
                                break;
                            } else {
                                if (isSwich) {
                                    if (dumbDevice instanceof SwitchKeyAble) {
                                        SwitchKeyAble switchable = (SwitchKeyAble) dumbDevice;

                                        SwitchKey[] keys = switchable.getSwitchKeys();
                                        // A device with no keys yet starts from a one-element
                                        // array before SwitchKey.updateSwitchKeys is applied.
                                        if (keys == null) {
                                            keys = new SwitchKey[1];
                                        }
                                        channel = deviceJSON.getInt("dev_channel");
                                        keys = SwitchKey.updateSwitchKeys(keys, channel, name);

                                        switchable.setSwitchKeys(keys);
                                        tempDevice = dumbDevice;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // When no holder device is found, channel keys pile up per address. For
                    // example, channels 1 and 2 at address "A" that arrive before any panel at "A"
                    // are both stored under "A" and given to a new panel at "A" after the loop.
                    if (tempDevice != null) {
                        device = tempDevice;
                    } else {
                        if (isSwich) {
                            channel = deviceJSON.getInt("dev_channel");
                            switchKeys = switchKeyGroupByAddr.get(devAddr);
                            switchKeys = SwitchKey.updateSwitchKeys(switchKeys, channel, name);
                            switchKeyGroupByAddr.put(devAddr, switchKeys);
                        }
                    }


                    // The device is null for a channel entry that found no holder. Otherwise the
                    // entry's fields overwrite the device's. If Integer.valueOf fails on
                    // product_code, the setters above it have already been applied.
                    if (device != null) {
                        device.setId(id);
                        device.setName(name);
                        device.setLocation(location);
                        if (deviceJSON.has("chip_id")) {
                            device.setChipId(deviceJSON.getString("chip_id"));
                        }
                        device.setProductCode(Integer.valueOf(productCode));
                        device.setFactory(deviceJSON.getString("dev_factory"));
                        device.setModel(deviceJSON.getString("dev_model"));

                        devices.add(device);

                        // Reused devices are updated in DeviceDataCenter without a per-device
                        // change notice. New devices only get their address here and are kept for
                        // the key pass.
                        if (tempDevice != null) {
                            DeviceDataCenter.updateDeviceWithoutNotifyDevListDataChanged(tempDevice);
                        } else {
                            device.setAddr(devAddr);
                            if (device instanceof SwitchKeyAble) {
                                switchKeyAbles.add((SwitchKeyAble) device);
                            }
                        }

                        // A device matched by several entries is returned only once.
                        if (!deviceList.contains(device)) {
                            deviceList.add(device);
                        }
                    }

                } catch (Exception e) {
                    Log.e("DeviceMgr", "updateDeviceByVoiceService() " + e);
                    continue;
                }

            }

            // Collected keys replace a device's keys when any were gathered for its address. A
            // device's own keys are kept only when nothing was gathered for that address.
            for (SwitchKeyAble switchKeyAble : switchKeyAbles) {
                DumbDevice dumbDevice = (DumbDevice) switchKeyAble;
                SwitchKey[] keys = switchKeyGroupByAddr.get(dumbDevice.getAddr());
                if (keys != null || switchKeyAble.getSwitchKeys() == null) {
                    switchKeyAble.setSwitchKeys(keys);
                }
            }

            // One change notice covers the whole batch, and it is sent only when the array was not
            // null.
            DeviceMgr.notifyDevListDataChangedListener();
        }
        return deviceList;
    }

    public static WiseDevice getHubDevice() {
        return DeviceDataCenter.getHubDevice();
    }

    public static WiseTV getWiseTV() {
        return DeviceDataCenter.getWiseTV();
    }


    //-------------------------------------------------------------
    // 设备列表数据变化监听
    //-------------------------------------------------------------
    public static void addOnNewDevFoundListener(OnNewDevFoundListener listener) {
        // Adding and removing lock on the set, so they wait for any notification running on
        // another thread.
        synchronized (mOnNewDevFoundListeners) {
            mOnNewDevFoundListeners.add(listener);
        }
    }

    public static void removeOnNewDevFoundListener(OnNewDevFoundListener listener) {
        synchronized (mOnNewDevFoundListeners) {
            mOnNewDevFoundListeners.remove(listener);
        }
    }

    /**
     * Listeners are called on the caller's thread while the set is locked, in the set's
     * unspecified order.
     */
    public static void notifyNewDevFoundMsgReceived(DevFoundMsg devFoundMsg) {
        synchronized (mOnNewDevFoundListeners) {
            for(OnNewDevFoundListener listener : mOnNewDevFoundListeners) {
                listener.onNewDevFound(devFoundMsg);
            }
        }
    }

    public static void addOnDevListDataChangedListener(DeviceMgr.OnDevListDataChangedListener listener) {
        synchronized (mOnDevListDataChangedListener) {
            mOnDevListDataChangedListener.add(listener);
        }
    }

    public static void removeOnDevListDataChangedListener(DeviceMgr.OnDevListDataChangedListener listener) {
        synchronized (mOnDevListDataChangedListener) {
            mOnDevListDataChangedListener.remove(listener);
        }
    }

    /**
     * Uses the same locking and calling rules as notifyNewDevFoundMsgReceived, and is called once
     * at the end of a voice-service update.
     */
    public static void notifyDevListDataChangedListener() {
        synchronized (mOnDevListDataChangedListener) {
            for(OnDevListDataChangedListener listener : mOnDevListDataChangedListener) {
                listener.onDevListDataChanged();
            }
        }
    }
}
