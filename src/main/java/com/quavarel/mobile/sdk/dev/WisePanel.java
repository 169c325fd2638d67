/*
 * Models a two-key smart wall panel that caches an ON/OFF status for each key and talks to the hub
 * through DeviceControlBiz.commit on a background thread. queryStatus sends a query command and
 * overwrites both cached statuses from status_1 and status_2. sendCommand builds a control payload
 * such as no_1:1,no_2:0 for the selected keys and caches the requested states once the call
 * succeeds. Both report through StatusCallback in the same order: onSuccess when the background
 * task starts, then either onError or onFinish. Every scene from SceneDataCenter is offered as a
 * related service, while listing related devices is unsupported.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 智能面板
 *
 */
public class WisePanel extends RelateDevice implements SwitchKeyAble {
    private final static String TAG = "WisePanel";
    private static final long serialVersionUID = 1L;

    /**
     * Cached key states start OFF until a query or a successful command updates them; background
     * tasks write them.
     */
    private DumbDevice.SwitchStatus switchStatus1 = DumbDevice.SwitchStatus.OFF;
    private DumbDevice.SwitchStatus switchStatus2 = DumbDevice.SwitchStatus.OFF;
    /**
     * Key descriptions supplied from outside; null until setSwitchKeys is called.
     */
    SwitchKey[] switchKeys;


    public WisePanel() {
        setType(DeviceType.WISE_PANEL);
    }

    public DumbDevice.SwitchStatus getSwitchStatus1() {
        return switchStatus1;
    }

    public DumbDevice.SwitchStatus getSwitchStatus2() {
        return switchStatus2;
    }

    /**
     * The plain setters change only the cache and send nothing to the device.
     */
    public void setSwitchStatus1(DumbDevice.SwitchStatus switchStatus) {
        this.switchStatus1 = switchStatus;
    }

    public void setSwitchStatus2(DumbDevice.SwitchStatus switchStatus) {
        this.switchStatus2 = switchStatus;
    }

    public void setSwitchStatus1(boolean isOn, StatusCallback callback) {
        DumbDevice.SwitchStatus switchStatus1 = DumbDevice.SwitchStatus.OFF;
        if (isOn) {
            switchStatus1 = DumbDevice.SwitchStatus.ON;
        } else {
            switchStatus1 = DumbDevice.SwitchStatus.OFF;
        }
        // Only key 1 is sent; key 2's flag is false, so its UNKNOWN status is never read.
        sendCommand(true, switchStatus1, false, DumbDevice.SwitchStatus.UNKNOWN, callback);
    }

    public void setSwitchStatus2(boolean isOn, StatusCallback callback) {

        DumbDevice.SwitchStatus status2 = DumbDevice.SwitchStatus.OFF;
        if (isOn) {
            status2 = DumbDevice.SwitchStatus.ON;
        } else {
            status2 = DumbDevice.SwitchStatus.OFF;
        }
        // Mirror of the key-1 variant: only key 2 is sent.
        sendCommand(false, DumbDevice.SwitchStatus.UNKNOWN, true, status2, callback);
    }

    @Override
    public void queryStatus(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // onSuccess fires before the hub has answered, so it cannot be taken as the
                // device's reply.
                if (callback != null) {
                    callback.onSuccess();
                }

                String extra = "";

                String type = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), type, "query", extra,
                        getAddr(), getId(), getProductCode());
                // Availability is updated from the return code before the error checks, so it
                // changes even when the call fails.
                setAvailableByRetCode(result.code);

                // Network failures get a localized message, while other failures pass the server's
                // message through.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code,
                                ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }
                try {
                    JSONObject data = (JSONObject) result.data;

                    // Both fields are read before either is assigned, so a missing field leaves
                    // the cache unchanged; any value other than 1 becomes OFF.
                    int switchStatus1 = data.getInt("status_1");
                    int switchStatus2 = data.getInt("status_2");


                    if (switchStatus1 == 1) {
                        WisePanel.this.switchStatus1 = DumbDevice.SwitchStatus.ON;
                    } else {
                        WisePanel.this.switchStatus1 = DumbDevice.SwitchStatus.OFF;
                    }

                    if (switchStatus2 == 1) {
                        WisePanel.this.switchStatus2 = DumbDevice.SwitchStatus.ON;
                    } else {
                        WisePanel.this.switchStatus2 = DumbDevice.SwitchStatus.OFF;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // Parse failures report code 600 and skip onFinish.
                        callback.onError(600,
                                "查询智能面板开关的状态解析出错");
                    }
                    return;
                }


                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

    }

    public void sendCommand(final boolean isControlStatus1,
                                 final DumbDevice.SwitchStatus switchStatus1,
                                 final boolean isControlStatus2,
                                 final DumbDevice.SwitchStatus switchStatus2,
                                 final StatusCallback callback) {

        // With neither key selected nothing is sent and the callback is never invoked.
        if (!isControlStatus1 && !isControlStatus2) {
            return;
        }
        // Example: key 1 ON and key 2 OFF give no_1:1,no_2:0, and key 2 alone gives no_2:0. Any
        // status other than ON, UNKNOWN included, is sent as 0.
        StringBuilder buff = new StringBuilder();
        if (isControlStatus1) {
            if (switchStatus1 == DumbDevice.SwitchStatus.ON) {
                buff.append("no_1:1");
                buff.append(",");
            } else {
                buff.append("no_1:0");
                buff.append(",");
            }
        }
        if (isControlStatus2) {
            if (switchStatus2 == DumbDevice.SwitchStatus.ON) {
                buff.append("no_2:1");
                buff.append(",");
            } else {
                buff.append("no_2:0");
                buff.append(",");
            }
        }

        // Drops the trailing comma; the buffer is not empty here because the guard above ensures
        // at least one key is selected.
        if (buff.length() > 0) {
            buff.deleteCharAt(buff.length() - 1);
        }

        final String cmdContent = buff.toString();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                String type = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), type, "control",
                        cmdContent, getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code,
                                ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                // The cache changes only after a successful response and only for selected keys.
                // This happens before svc_ret parsing, so the new states stay even if that parsing
                // fails.
                if (isControlStatus1) {
                    WisePanel.this.switchStatus1 = switchStatus1;
                }
                if (isControlStatus2) {
                    WisePanel.this.switchStatus2 = switchStatus2;
                }
                try {
                    JSONObject data = (JSONObject) result.data;
                    int svc_ret_1 = data.getInt("svc_ret_1");
                    int svc_ret_2 = data.getInt("svc_ret_2");

                    // A nonzero svc_ret for either key marks the panel unavailable, yet onFinish
                    // still follows.
                    if (svc_ret_1 != 0 || svc_ret_2 != 0) {
                        WisePanel.this.setAvailable(false);
                    }

                } catch (Exception e) {
                    // Missing svc_ret fields are only logged, and the command still ends with
                    // onFinish.
                    AppLog.error(TAG, e);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

    }

    @Override
    public List<Device> getAvailableRelateDevList() {
        // Always throws, so callers must not request related devices from a panel.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        // Builds a new list holding every scene, which is empty when there are none.
        List<Service> serviceList = new ArrayList<Service>();
        List<Scene> sceneList = SceneDataCenter.getScenes();
        if (!sceneList.isEmpty()) {
            serviceList.addAll(sceneList);
        }
        return serviceList;
    }

    @Override
    public SwitchKey[] getSwitchKeys() {
        return switchKeys;
    }

    @Override
    public void setSwitchKeys(SwitchKey[] switchKeys) {
        this.switchKeys = switchKeys;
    }
}
