/*
 * Scene action for a color LED that applies one of the device's default color modes. Applying a
 * mode writes command "adjust" with content "red,green,blue,brightness". Reading it back looks up
 * the device in DeviceDataCenter and finds the default mode whose four values match, so only
 * default modes can round-trip. The description combines the open, close, or apply-plus-mode-name
 * texts.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;

public class ColorLEDAction extends LedLightAction {

    private static final long serialVersionUID = 1L;

    protected ColorLEDAction(String deviceId, DeviceType type, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, type, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    /**
     * Constructor
     *
     * @param dev NonNull
     */
    public ColorLEDAction(ColorLED dev) {
        super(dev);
    }

    /**
     * 设置执行动作：应用指定颜色模式。
     *
     * @throws IllegalArgumentException 如果指定的模式不属于默认模式。
     */
    @Override
    public void setApplyLEDModeAction(LEDMode mode) {
        // Other modes are rejected because getApplyLEDMode searches only the device's default list
        // and could never find them again.
        if (!mode.isDefault())
            throw new IllegalArgumentException("LED mode must be default. Pls call isDefault() and check it.");
        final String cmd = "adjust";
        final String content = mode.getRed() + "," + mode.getGreen() + "," +
                mode.getBlue() + "," + mode.getBrightness();
        setCmd(cmd);
        setCmdContent(content);
    }

    /**
     * 获得应用指定颜色模式动作中的指定模式。
     *
     * @return 执行动作中指定的颜色模式，如果数据有误，返回null。
     */
    public LEDMode getApplyLEDMode() {
        if (!isApplyLEDModeAction())
            return null;
        final String ccont = getCmdContent();
        // Example: "255,0,0,80" matches a default mode with red 255, green 0, blue 0 and
        // brightness 80; three or five fields give null.
        String[] cf = ccont.split(",");
        if (cf == null || cf.length != 4)
            return null;
        // The device must still be registered in DeviceDataCenter and be a ColorLED; otherwise the
        // result is null even when the content is well formed.
        Device dev = DeviceDataCenter.getDeviceById(getDeviceId());
        if (dev == null || !(dev instanceof ColorLED))
            return null;
        ColorLED cdev = (ColorLED) dev;
        for (LEDMode mode : cdev.getDefaultLEDModeList()) {
            // Values are compared as decimal strings, so "080" would not match brightness 80. The
            // first matching mode in list order wins.
            if (cf[0].equals(String.valueOf(mode.getRed())) &&
                    cf[1].equals(String.valueOf(mode.getGreen())) &&
                    cf[2].equals(String.valueOf(mode.getBlue())) &&
                    cf[3].equals(String.valueOf(mode.getBrightness()))) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        final String cmd = getCmd();
        String desc = "";
        if (cmd.equals(Action.ACTON_CMD_OPEN)) {
            desc = ResourceHelper.getString2(R.string.cy_open);
        } else if (cmd.equals(Action.ACTON_CMD_CLOSE)) {
            desc = ResourceHelper.getString2(R.string.cy_close);
        } else if (cmd.equals(Action.ACTON_CMD_ADJUST)) {
            // 应用 + 模式名 + 模式
            desc = ResourceHelper.getString2(R.string.cy_apply);
            LEDMode lmode = getApplyLEDMode();
            // When no mode matches, the text is just the apply and mode strings with no name
            // between them.
            if (lmode != null) {
                desc += lmode.getName();
            }
            desc += ResourceHelper.getString2(R.string.cy_mode);
        }
        // Any command other than open, close or adjust gives an empty description.
        return desc;
    }

    @Override
    public String getDefaultCmd() {
        return "open";
    }

    @Override
    public String getDefaultCmdContent() {
        // With empty default content and "open" as the default command, an action built from a
        // device is an open action with command type "general".
        return "";
    }

    @Override
    public String getDefaultCmdType() {
        return "general";
    }
}
