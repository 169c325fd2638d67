/*
 * Drives a 433 wireless switch panel whose four keys A–D are addressed by the values 8, 4, 2 and
 * 1. openKey and closeKey pass a key value to sendKeyValue, which builds an rf433_relay JSON
 * command. It sends the command on a background thread through MultipleHubApi.devControl2 with the
 * current user's mobile. convertVoiceCmdToMultipleHubApiSendCmd rewrites a voice command into the
 * same JSON shape.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 433无线开关面板
 */
public class WirelessSwitchPanel extends WirelessDevice implements SwitchKeyAble{
    /**
     * Stored and returned by reference through the SwitchKeyAble accessors; null until
     * setSwitchKeys is called.
     */
    SwitchKey[] switchKeys;

    public WirelessSwitchPanel() {
        setType(DeviceType.INFRARED_Wireless_Switch_Panel);
    }
    /**
     * 开关面板命令键，供用户发送命令用
     */
    public enum CmdKey {
        KeyA(8),
        KeyB(4),
        KeyC(2),
        KeyD(1);

        /**
         * Sent as the "key" field of the command; each key has its own single bit.
         */
        private int value;

        private CmdKey(int value) {
            this.value = value;
        }
    };
    /**
     * 打开开关面板的键
     * @param cmdKey 命令键
     * @param callback 回调
     */
    public void openKey(CmdKey cmdKey, StatusCallback callback) {
        sendKeyValue(true, cmdKey.value, callback);
    }

    /**
     * 关闭开关面板的键
     * @param cmdKey 命令键
     * @param callback 回调
     */
    public void closeKey(CmdKey cmdKey, StatusCallback callback) {
        sendKeyValue(false, cmdKey.value, callback);
    }

    /**
     * 发送命令
     */
    public void sendKeyValue(final boolean isOpen, final int key, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess();
                }

                JSONObject args = new JSONObject();
                try {
                    args.put("product_code", getProductCode());
                    args.put("cmd_type", "rf433_relay");
                    args.put("cmd", (isOpen)?"open": "close");
                    // low_power is sent as 0 here, as in the voice conversion.
                    args.put("low_power", 0);
                    args.put("key", key);
                } catch (Exception e) {
                    // A put failure is only printed; the request still goes out with whatever
                    // fields were added.
                    e.printStackTrace();
                }

                HttpResult res = MultipleHubApi.devControl2(WirelessSwitchPanel.this, UserManager.getCurrentUser().getMobile(), args);
                setAvailableByRetCode(res.code);
                if (res.isNetworkError()) {
                    if (null != callback) {
                        callback.onError(res.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (res.isSuccess()) {
                    // Only a successful open updates the cached status to ON; a successful close
                    // leaves it unchanged.
                    if (isOpen) {
                        setSwitchStatus(SwitchStatus.ON);
                    }
                    if (null != callback) {
                        callback.onFinish();
                    }
                }else{
                    if (callback != null) {
                        callback.onError(res.code,res.message);
                    }
                }
            }
        });
    }

    @Override
    public SwitchKey[] getSwitchKeys() {
        return this.switchKeys;
    }

    @Override
    public void setSwitchKeys(SwitchKey[] switchKeys) {
        this.switchKeys = switchKeys;
    }

    @Override
    public JSONObject convertVoiceCmdToMultipleHubApiSendCmd(JSONObject cmd) {
        try{
            cmd.put("cmd_type", "rf433_relay");
            cmd.put("low_power", 0);
            String cmdContent = cmd.getString("cmd_content");
            // The last character of cmd_content picks the action: '1' means open, anything else
            // close.
            cmd.put("cmd", cmdContent.charAt(cmdContent.length() - 1) == '1' ? "open" : "close");

            // 第4位字符1~4表示A-B-C-D键，对应Key值8-4-2-1
            switch (cmdContent.charAt(3)) {
                // For example, cmd_content "0002x1" yields key 4 and open; a fourth character
                // outside '1'–'4' leaves "key" unset.
                case '1':
                    cmd.put("key", CmdKey.KeyA.value);
                    break;
                case '2':
                    cmd.put("key", CmdKey.KeyB.value);
                    break;
                case '3':
                    cmd.put("key", CmdKey.KeyC.value);
                    break;
                case '4':
                    cmd.put("key", CmdKey.KeyD.value);
                    break;
            }
            cmd.remove("cmdContent");
        }catch(Exception e){
            // A missing cmd_content or content shorter than four characters lands here; the object
            // is returned with the fields already put.
            e.printStackTrace();
        }
        // The same object passed in is modified and returned.
        return cmd;
    }
}
