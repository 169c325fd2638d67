/*
 * Turns the raw fields of an action into the matching Action subclass. Command type "mobile" takes
 * precedence and produces an SosAction. Otherwise the device type alone picks one of fourteen
 * subclasses, and an unlisted type is logged and answered with null.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.AppLog;

public class ActionFactory {

    private static final String TAG = "ActionFactory";

    /**
     * cmdType and devType must be non-null, because equals is called on cmdType and the switch
     * reads devType. Callers must handle a null result.
     */
    public static Action create(String deviceId, DeviceType devType, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        // This check runs before the device type is read, so for example a LIGHT device with
        // cmdType "mobile" still becomes an SosAction.
        if (cmdType.equals(Action.ACTON_CMD_TYPE_MOBILE)) {
            return new SosAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
        }

        Action action;
        // Each branch passes the same eight arguments in the same order to the subclass's
        // eight-argument constructor, so a new device type needs both a case here and such a
        // constructor.
        switch (devType) {
            case LIGHT:
                action = new LightAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case WHITE_LED:
                action = new WhiteLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case ELECTRICITY_SOCKET:
                action = new ElectricitySocketAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case COLOR_LED:
                action = new ColorLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case DIMMING_LED:
                action = new DimmingLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case TEMPADJUSTING_LED:
                action = new TempAdjustingLEDAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case WISE_CURTAIN:
                action = new WiseCurtainAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case SOCKET:
                action = new SocketAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case SOCKET_PANEL:
                action = new SocketPanelAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case TOUCH_SWITCH:
                action = new TouchSwitchAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case AIR_CONDITIONER:
                action = new AirConditionerAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case SPEAKER:
                action = new SpeakerAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case WISE_PANEL:
                action = new WisePanelAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            case DUMB_DEVICE_TYPE_ACTION_SECURITY:
                action = new SecurityAction(deviceId, devType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
                break;
            default:
                // The failure is logged rather than thrown, so an unsupported type surfaces only
                // as a null return.
                AppLog.error(TAG, "Can not create Action object with dev type = " + devType.toString());
                action = null;
                break;
        }
        return action;
    }
}
