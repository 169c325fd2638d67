/*
 * Turns device-related push messages into changes in the local device store and into app
 * notifications. registerPushHandlers maps four message types to callbacks: "dev.sync" goes
 * through syncDevice, "new_dev" and "new_wise" build found-device messages and hand them to
 * DeviceMgr, and "dev.msg" updates the hub device's online state. syncDevice reads a cmd plus a
 * cmd_content object and adds, edits or removes devices in DeviceDataCenter. It returns whether
 * listeners should be told, and only a true result makes the "dev.sync" callback send a broadcast.
 */
package com.quavarel.mobile.sdk.msg.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.NotificationHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.conn.ConnManager;
import com.quavarel.mobile.sdk.conn.HubStatus;
import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.dev.AbsSpeaker;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceFactory;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.BaseMsg;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;
import com.quavarel.mobile.sdk.msg.WiseDevFoundMsg;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理跟设备相关的服务器推送消息或类似消息的逻辑代码
 */
public class DeviceMsgHandler {

    /**
     * 注册跟设备相关的服务器推送消息的处理器。
     */
    public static void registerPushHandlers() {
        // 同步设备推送
        PushMsgDispatcher.registerMsgHandler2("dev.sync", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json) {
                // Only a true result from syncDevice leads to a broadcast. Commands that return
                // false, such as "dump.vol" or an exception partway through a branch, stay silent.
                boolean isDevChanged = syncDevice(json);
                if (isDevChanged) {
                    Log.w("DeviceMsgHandler", "设备状态发生改变,发送广播通知...");
                    // With no SDK context there is nothing to broadcast with, so the change is
                    // applied to DeviceDataCenter but goes unannounced.
                    Context context = SdkManager.getContext();
                    if (context != null) {
                        // The action is scoped to the host app's package. For package
                        // "com.example.app" it becomes "com.example.app.ACTION_SYNC_DEVICE".
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_SYNC_DEVICE");
                        context.sendBroadcast(intent);
                    }
                }
            }
        });

        // 发现新设备推送
        PushMsgDispatcher.registerMsgHandler2("new_dev", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json) {
                // Fires for each "new_dev" push, including pairing's transitional timeout and
                // confirmed messages, which handleNewDumbDev filters out.
                handleNewDumbDev(json);
            }
        });

        // 发现新智能设备推送
        PushMsgDispatcher.registerMsgHandler2("new_wise", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json) {
                handleNewWiseDev(json);
            }
        });

        // 设备上下线同步推送
        PushMsgDispatcher.registerMsgHandler2("dev.msg", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json) {
                // Only the hub device is acted on. Other device ids pass through without any state
                // change.
                handleDevOnOffline(json);
            }
        });
    }

    /**
     * 处理设备同步消息，返回设备数据是否发生了变化。
     */
    public static boolean syncDevice(JSONObject json_msg) {

        // Each branch sets this flag only after its work is done. An exception thrown midway
        // therefore leaves it false, and the caller sends no broadcast.
        boolean isDevChanged = false;
        try {
            // getString throws if cmd is absent. The catch below logs this and the method returns
            // false.
            String cmd = json_msg.getString("cmd");
            JSONObject cmdContentJsonObj = json_msg.getJSONObject("cmd_content");
            if (cmdContentJsonObj == null) {
                return false;
            }
            // optString yields "" when the key is missing. An id is taken from "dev_id" first and
            // falls back to "id".
            String devId = cmdContentJsonObj.optString("dev_id");
            if (TextUtils.isEmpty(devId)) {
                devId = cmdContentJsonObj.optString("id");
            }
            // "low_v" is the one command accepted without a device id. For every other command, an
            // empty id ends processing with false.
            if (TextUtils.isEmpty(devId) && !cmd.equals("low_v")) {
                AppLog.error("DeviceMsgHandler", "syncDev() 设备同步消息，设备ID为空");
                return false;
            }
            // optInt returns 0 when dev_type is absent. That 0 is passed to DeviceType.get in both
            // add branches.
            int dev_type = cmdContentJsonObj.optInt("dev_type");

            // "usability" marks the dumb device available and "unuse" marks it unavailable. The
            // result is true even when no device with that id is stored.
            if (cmd.equals("usability") || cmd.equals("unuse")) {
                boolean available = cmd.equals("usability");
                DumbDevice dumbDevice = (DumbDevice) DeviceDataCenter.getDumbDeviceById(devId);
                if (dumbDevice != null) {
                    dumbDevice.setAvailable(available);
                    DeviceDataCenter.updateDevice(dumbDevice);
                }
                isDevChanged = true;
            } else if(cmd.equals("dump.del") || cmd.equals("wise.del")){
                // Removes by id without checking that the device exists. The result is still
                // reported as a change.
                DeviceDataCenter.removeDeviceById(devId);
                isDevChanged = true;

            }else if(cmd.equals("dump.reset") || cmd.equals("wise.reset")){

                // A reset is handled the same way as a delete: the device is dropped from the
                // store and must be added again.
                DeviceDataCenter.removeDeviceById(devId);
                isDevChanged = true;

            } else if (cmd.equals("dump.modify")) {
                // If the id is unknown, the update is skipped but true is still returned. The
                // required getString fields are read only when the device exists.
                DumbDevice dumbDevice = (DumbDevice)DeviceDataCenter.getDumbDeviceById(devId);
                if (dumbDevice != null) {
                    dumbDevice.setName(cmdContentJsonObj.getString("dev_name"));
                    dumbDevice.setLocation(Device.Location.get(cmdContentJsonObj.getString("dev_locate")));
                    dumbDevice.setFactory(cmdContentJsonObj.getString("ctl_factory"));
                    dumbDevice.setModel(cmdContentJsonObj.getString("ctl_model"));
                    dumbDevice.setCtl_type(cmdContentJsonObj.getString("ctl_type"));
                    // Only infrared-controlled devices carry a remote-control model. ctl_rc_model
                    // is optional and becomes "" when absent.
                    if (dumbDevice instanceof InfraredControlledDevice) {
                        ((InfraredControlledDevice) dumbDevice).setRcModel(cmdContentJsonObj.optString("ctl_rc_model"));
                    }
                    DeviceDataCenter.updateDevice(dumbDevice);
                }
                isDevChanged = true;
            } else if (cmd.equals("dump.add")) {
                // The concrete class comes from the device type code together with ctl_type. If
                // the factory returns null or a non-dumb device, the instanceof check fails and
                // nothing is added.
                Device device = DeviceFactory.create(DeviceType.get(dev_type, cmdContentJsonObj.getString("ctl_type")));
                if (!(device instanceof DumbDevice)) {
                    return false;
                }
                DumbDevice dumbDevice = ((DumbDevice) device);
                dumbDevice.setId(devId);

                // Each getString here is required. A missing key throws before addDevice, so a
                // partial device is never stored.
                dumbDevice.setName(cmdContentJsonObj.getString("dev_name"));
                dumbDevice.setLocation(Device.Location.get(cmdContentJsonObj.getString("dev_locate")));
                dumbDevice.setAddr(cmdContentJsonObj.getString("dev_addr"));
                dumbDevice.setModel(cmdContentJsonObj.getString("ctl_model"));
                dumbDevice.setFactory(cmdContentJsonObj.getString("ctl_factory"));
                // product_code defaults to 0 when absent.
                dumbDevice.setProductCode(cmdContentJsonObj.optInt("product_code"));
                dumbDevice.setCtl_type(cmdContentJsonObj.getString("ctl_type"));
                if (device instanceof InfraredControlledDevice) {
                    ((InfraredControlledDevice) device).setRcModel(cmdContentJsonObj.optString("ctl_rc_model"));
                }
                DeviceDataCenter.addDevice(dumbDevice);
                isDevChanged = true;
            } else if (cmd.equals("dump.vol")) {
                // Battery and signal readings are applied, but isDevChanged stays false. These
                // updates therefore produce no sync broadcast.
                DumbDevice dumbDevice = (DumbDevice) DeviceDataCenter.getDumbDeviceById(devId);
                if (dumbDevice != null) {
                    dumbDevice.setChipVoltage(cmdContentJsonObj.optDouble("vol"));
                    dumbDevice.setBatteryPercentage(cmdContentJsonObj.optInt("vol_percent"));
                    dumbDevice.setSignalStrength(cmdContentJsonObj.optInt("signal"));
                    DeviceDataCenter.updateDevice(dumbDevice);
                }
            } else if (cmd.equals("wise.add")) {
                // Wise devices are typed by dev_type alone, with no ctl_type.
                Device device = DeviceFactory.create(DeviceType.get(dev_type));
                if (!(device instanceof WiseDevice)) {
                    return false;
                }

                WiseDevice wiseDevice = (WiseDevice) device;
                wiseDevice.setId(devId);
                wiseDevice.setName(cmdContentJsonObj.getString("dev_name"));
                wiseDevice.setLocation(Device.Location.get(cmdContentJsonObj.getString("dev_locate")));
                wiseDevice.setAddr(cmdContentJsonObj.getString("dev_addr"));
                // center_control equal to 1 marks the new device as the hub. An absent field or
                // any other value means it is not the hub.
                wiseDevice.setHubDev(cmdContentJsonObj.optInt("center_control", 0) == 1);
                wiseDevice.setProductCode(cmdContentJsonObj.optInt("product_code", 0));

                DeviceDataCenter.addDevice(wiseDevice);
                isDevChanged = true;
            } else if (cmd.equals("wise.modify")) {
                // getWiseDeviceById's result is cast and used directly. A lookup failure surfaces
                // as an exception that the catch below logs.
                WiseDevice wiseDevice = (WiseDevice) DeviceDataCenter.getWiseDeviceById(devId);
                wiseDevice.setName(cmdContentJsonObj.getString("dev_name"));
                wiseDevice.setLocation(Device.Location.get(cmdContentJsonObj.getString("dev_locate")));

                DeviceDataCenter.updateDevice(wiseDevice);
                isDevChanged = true;
            }else if(cmd.equals("low_v")){

            }

        } catch (Exception e) {
            // This catches any exception, including class-cast failures from the casts above, so a
            // malformed push never reaches PushMsgDispatcher.
            AppLog.error("DeviceMsgHandler", e);
        }
        return isDevChanged;
    }

    /**
     * 处理哑设备发现消息。
     *
     * @param json_msg 消息 JSON
     */
    public static void handleNewDumbDev(JSONObject json_msg) {

        try {
            // getString requires msg_type. A dumb-device push without it throws and is dropped,
            // unlike handleNewWiseDev, which uses optString.
            String msgType = json_msg.getString("msg_type");

            //过滤新设备配对时的过渡消息
            if (!TextUtils.isEmpty(msgType) &&
                    (msgType.equals("timeout") || msgType.equals("confirmed"))) {
                return;
            }

            DumbDevFoundMsg msg = new DumbDevFoundMsg();

            // The push fields are stored into DumbDevFoundMsg setters exactly as mapped here:
            // trans_id to mac, product_code to port and chip_id to ip.
            msg.setMac(json_msg.optString("trans_id"));
            msg.setDevName(json_msg.optString("dev_name", ""));
            msg.setDevType(json_msg.optInt("dev_type"));
            msg.setPort(json_msg.optInt("product_code"));
            msg.setIp(json_msg.optString("chip_id"));

            msg.setTitle(json_msg.optString("ios_msg_title"));
            msg.setContent(json_msg.optString("ios_msg_content"));
            msg.setSendTime(BaseMsg.parseSendTime(json_msg));
            // The "dev_addr" value is written into the public model field.
            msg.model = json_msg.optString("dev_addr");

            AppLog.debug("jdoe", "find new dumb dev, json=" + json_msg.toString() + ", parse send time="
                    + msg.getSendTime().toString());
            notifyDumbDevFound(msg);
        } catch (JSONException e) {
            AppLog.error("DeviceMsgHandler", e);
        }

    }

    /**
     * Wraps the single message in a one-element list under "DumbDevFoundMsgList" and posts a
     * notification with that list as extras.
     */
    private static void notifyDumbDevFound(DumbDevFoundMsg msg) {

        Context context = SdkManager.getContext();
        if (context != null) {
            Bundle extras = new Bundle();
            ArrayList<DumbDevFoundMsg> msgList = new ArrayList<DumbDevFoundMsg>();
            msgList.add(msg);
            extras.putParcelableArrayList("DumbDevFoundMsgList", msgList);
            NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_NewDevice_Message",
                    context.getString(R.string.cy_found_new_device), msg.getDevName(), extras);
        }

        // Runs even when there is no context and no notification was shown, so DeviceMgr listeners
        // always learn of the device.
        DeviceMgr.notifyNewDevFoundMsgReceived(msg);
    }

    /**
     * Handles a newly found wise device like a dumb one, but it reads msg_type with optString and
     * so never throws. It also fills in the ssid and net_mode fields and skips the system
     * notification.
     */
    public static void handleNewWiseDev(JSONObject json_msg) {

        String msgType = json_msg.optString("msg_type");

        //过滤新设备配对时的过渡消息
        if (!TextUtils.isEmpty(msgType) &&
                (msgType.equals("timeout") || msgType.equals("confirmed"))) {
            return;
        }

        WiseDevFoundMsg msg = new WiseDevFoundMsg();

        msg.setMac(json_msg.optString("trans_id"));
        msg.setDevName(json_msg.optString("dev_name", ""));
        msg.setDevType(json_msg.optInt("dev_type"));
        msg.setPort(json_msg.optInt("product_code"));
        msg.setIp(json_msg.optString("chip_id"));
        // ssid goes into the token field and net_mode into the version field, following the
        // setters as named.
        msg.setToken(json_msg.optString("ssid"));
        msg.setVersion(json_msg.optInt("net_mode"));

        msg.setTitle(json_msg.optString("ios_msg_title"));
        msg.setContent(json_msg.optString("ios_msg_content"));
        msg.model = json_msg.optString("dev_addr");


        msg.setSendTime(BaseMsg.parseSendTime(json_msg));

        notifyWiseDevFound(msg);

    }

    private static void notifyWiseDevFound(WiseDevFoundMsg msg) {

        // Unlike the dumb-device path, this posts no system notification. Only DeviceMgr is
        // informed.
        DeviceMgr.notifyNewDevFoundMsgReceived(msg);
    }

    /**
     * 处理设备上下线同步消息，目前只更新中控的在线状态
     */
    public static void handleDevOnOffline(JSONObject msg) {
        try {
            String devId = msg.optString("dev_id");
            if (TextUtils.isEmpty(devId)) {
                AppLog.error("DeviceMsgHandler", "devOnOffline() 设备上下线同步，消息中的设备ID为空");
                return;
            }
            // Compares against the id of the stored hub device, so only the hub's presence changes
            // are tracked here.
            if (devId.equals(DeviceDataCenter.getHubDeviceId())) {
                String eventID = msg.getString("event_id");
                // On login the hub's network details come from the push. same_ip_flag equal to 1
                // means the phone and hub share a LAN, and any other value means they do not.
                if (eventID.equals("push.devlogin")) {
                    WiseDevice hubDevice = (WiseDevice) DeviceDataCenter.getHubDevice();
                    hubDevice.setOnline(true);

                    hubDevice.setInternalIP(msg.getString("internal_ip"));
                    hubDevice.setSessionId(msg.getString("session_id"));
                    hubDevice.setSameLAN((msg.getInt("same_ip_flag") == 1));// IP是否同一网段（1是，0否）
                    // The stored device is updated first, and then ConnManager's hub status is
                    // switched to ONLINE.
                    DeviceDataCenter.updateDevice(hubDevice);

                    ConnManager.getInstance().setHubStatus(HubStatus.ONLINE);

                } else if (eventID.equals("push.devicedown")) {
                    WiseDevice hubDevice = (WiseDevice) DeviceDataCenter.getHubDevice();
                    hubDevice.setOnline(false);

                    // Going offline clears the hub's LAN IP, session id and same-LAN flag, so the
                    // login values are not kept.
                    hubDevice.setInternalIP(null);//当把中控状态设置为离线时，同时把中控的内网IP和SessionId设置为NULL
                    hubDevice.setSessionId(null);
                    hubDevice.setSameLAN(false);
                    DeviceDataCenter.updateDevice(hubDevice);

                    ConnManager.getInstance().setHubStatus(HubStatus.OFFLINE);
                }

            } else {
                boolean isSpeaker = DeviceDataCenter.getDeviceById(devId) instanceof AbsSpeaker;
            }
        } catch (JSONException e) {
            AppLog.error("DeviceMsgHandler", e);
        }
    }

}
