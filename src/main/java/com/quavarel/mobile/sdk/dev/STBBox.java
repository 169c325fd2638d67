/*
 * Models a set-top box whose button methods each send one named command through
 * DeviceControlBiz.commit. Each command is routed through the hub id from DeviceDataCenter,
 * together with this box's address, id and product code. Every command runs in a background
 * Runnable, and the callback gets onSuccess before sending, then onError or onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

public class STBBox extends WiseDevice {

    private static final long serialVersionUID = 1L;

    public STBBox() {
        setType(DeviceType.STB_BOX);
    }

    public void powerOnOff(StatusCallback callback){
        sendCommand(callback, "");
    }

    /**
     * The volume keys send ott.voice_up and ott.voice_down as their command names.
     */
    public void volumeUp(StatusCallback callback){
        sendCommand(callback, "ott.voice_up");
    }

    public void volumeDown(StatusCallback callback){
        sendCommand(callback, "ott.voice_down");
    }

    public void menu(StatusCallback callback){
        sendCommand(callback, "");
    }

    public void keyUp(StatusCallback callback){
        sendCommand(callback, "");
    }

    public void keyDown(StatusCallback callback){
        sendCommand(callback, "");
    }

    public void keyLeft(StatusCallback callback){
        sendCommand(callback, "");
    }

    public void keyRight(StatusCallback callback){
        sendCommand(callback, "ott.right");
    }

    public void keyCenter(StatusCallback callback){
        sendCommand(callback, "");
    }

    /**
     * Each digit key sends its own digit as the command name, e.g. num5 sends "5".
     */
    public void num0(StatusCallback callback){
        sendCommand(callback, "0");
    }

    public void num1(StatusCallback callback){
        sendCommand(callback, "1");
    }

    public void num2(StatusCallback callback){
        sendCommand(callback, "2");
    }

    public void num3(StatusCallback callback){
        sendCommand(callback, "3");
    }

    public void num4(StatusCallback callback){
        sendCommand(callback, "4");
    }

    public void num5(StatusCallback callback){
        sendCommand(callback, "5");
    }

    public void num6(StatusCallback callback){
        sendCommand(callback, "6");
    }

    public void num7(StatusCallback callback){
        sendCommand(callback, "7");
    }

    public void num8(StatusCallback callback){
        sendCommand(callback, "8");
    }

    public void num9(StatusCallback callback){
        sendCommand(callback, "9");
    }

    public void back(StatusCallback callback){
        sendCommand(callback, "");
    }

    /**
     * The callback may be null, and every call to it is guarded.
     */
    private void sendCommand(final StatusCallback callback, final String cmdName){

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if(callback != null) {
                    callback.onSuccess();
                }

                // The event name comes from DeviceCommands.typeName for this box's type and
                // product code, and the hub id is read fresh for each command.
                String deviceEvent = DeviceCommands.typeName(getType(), getProductCode());

                final HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(),
                        deviceEvent, cmdName, "", getAddr(), getId(), getProductCode());

                // A network failure gets a localized message; any other failure passes the
                // server's code and message through.
                if(result.isNetworkError()){
                    if(callback != null) callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                } else if(!result.isSuccess()){
                    if(callback != null) callback.onError(result.code, result.message);
                } else {
                    if(callback != null) callback.onFinish();
                }
            }
        });
    }
}
