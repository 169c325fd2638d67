/*
 * Base for actions aimed at a real device. Built from a Device, it copies the device's id, type,
 * address and product code, then fills command, command type and content from the subclass's
 * default hooks. execute sends the action's JSON to the hub through DeviceCommands on a background
 * thread and reports through the callback. toJson gives the wire form, and parseJson rebuilds a
 * subclass from JSON that names its class in ActionType.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DevAction extends Action {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "DevAction";

    public DevAction(String deviceId, DeviceType devType, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    /**
     * Constructor
     *
     * @param dev NonNull
     */
    public DevAction(Device dev) {
        // Index starts at 0 and the strings start empty until the defaults below replace them.
        super(dev.getId(), dev.getType(), dev.getAddr(), "", "", "", 0, dev.getProductCode());

        // initialize
        setCmd(getDefaultCmd());
        setCmdType(getDefaultCmdType());
        setCmdContent(getDefaultCmdContent());
    }

    /**
     * Returns at once; all work and every callback run on the thread used by
     * ThreadUtils.runInBackground. A null cb makes the whole call silent.
     */
    public void execute(StatusCallback cb) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // onSuccess is reported before the hub lookup and before the command is sent, so
                // it does not mean the command worked. Completion is signaled by onFinish and
                // failure by onError.
                if (cb != null) {
                    cb.onSuccess();
                }

                String hubId = DeviceDataCenter.getHubDeviceId();
                // Without a hub id nothing is sent, and the error code is -1.
                if (hubId == null) {
                    if (cb != null) {
                        cb.onError(-1, ResourceHelper.getString2(R.string.cy_no_center_device));
                    }
                    return;
                }

                // do action
                HttpResult r = DeviceCommands.commitFromJson(hubId, DevAction.this.toJson());
                // Network errors get a localized message instead of r.message, while other
                // failures pass the result's code and message through.
                if (r.isNetworkError()) {
                    if (cb != null) {
                        cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
                        return;
                    }
                } else if (!r.isSuccess()) {
                    // error
                    if (cb != null) {
                        cb.onError(r.code, r.message);
                    }
                    return;
                }

                if (cb != null) {
                    cb.onFinish();
                }
            }
        });
    }

    @Override
    protected JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            // A null device type is sent as 0.
            jobj.put("dev_type", getDevType() == null ? 0 : getDevType().toInt());
            jobj.put("dev_id", getDeviceId());
            jobj.put("addr", getDeviceAddr());
            jobj.put("product_code", getProductCode());
            jobj.put("cmd_type", getCmdType());
            jobj.put("cmd", getCmd());
            jobj.put("cmd_content", getCmdContent());
            jobj.put("index", getIndex());
            // ckey is always sent as 0.
            jobj.put("ckey", 0);
        } catch (JSONException e) {
            // A JSONException is logged and the object built so far is returned; the result is
            // never null.
            AppLog.error(TAG, e);
        }
        return jobj;
    }

    public static DevAction parseJson(JSONObject jobj) throws JSONException {
        // Only objects carrying ActionType are read, and toJson does not write that key, so any
        // other object returns null. Once ActionType is present, every other key must exist,
        // because org.json's getString and getInt throw JSONException on a missing key.
        if (jobj.has("ActionType")) {
            DeviceType devType = DeviceType.get(jobj.getInt("dev_type"));
            String deviceId = jobj.getString("dev_id");
            String deviceAddr = jobj.getString("addr");
            String cmdType = jobj.getString("cmd_type");
            String cmd = jobj.getString("cmd");
            String cmdContent = jobj.getString("cmd_content");
            int index = jobj.getInt("index");
            int productCode = jobj.getInt("product_code");
            String ActionType = jobj.getString("ActionType");
            // ActionType must equal a fully qualified class name, so moving or renaming a subclass
            // stops older JSON from matching. Classes not listed in these branches give null.
            if (ActionType.equals(AirConditionerAction.class.getName())) {
                return new AirConditionerAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(ColorLEDAction.class.getName())) {
                return new ColorLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(DimmingLEDAction.class.getName())) {
                return new DimmingLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(ElectricitySocketAction.class.getName())) {
                return new ElectricitySocketAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(LightAction.class.getName())) {
                return new LightAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(SocketAction.class.getName())) {
                return new SocketAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(SocketPanelAction.class.getName())) {
                return new SocketPanelAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(SpeakerAction.class.getName())) {
                return new SpeakerAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(TempAdjustingLEDAction.class.getName())) {
                return new TempAdjustingLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(TouchSwitchAction.class.getName())) {
                return new TouchSwitchAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(WhiteLEDAction.class.getName())) {
                return new WhiteLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(WiseCurtainAction.class.getName())) {
                return new WiseCurtainAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else if (ActionType.equals(WisePanelAction.class.getName())) {
                return new WisePanelAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * @return 默认的执行命令。
     */
    public abstract String getDefaultCmd();

    /**
     * @return 默认的执行命令所携带的内容。
     */
    public abstract String getDefaultCmdContent();

    /**
     * @return 默认的执行命令的类型。
     */
    public abstract String getDefaultCmdType();
}
