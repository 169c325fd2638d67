/*
 * Builds and reads scene actions for a colour-temperature LED, keeping the chosen state in the
 * inherited command and content strings. Applying a mode sets cmd "adjust" with content
 * "brightness,colorTemperature". Reading it back looks the device up by id in DeviceDataCenter and
 * matches those two numbers against the device's default mode list. The description turns the
 * command into localized text and adds the matched mode's name when one is found.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;

import java.util.List;

public class TempAdjustingLEDAction extends LedLightAction {

    private static final long serialVersionUID = 1L;

    protected TempAdjustingLEDAction(String actionId, DeviceType deviceType, String deviceId,
        String cmd, String cmdContent, String cmdType, int version, int functionType) {
        super(actionId, deviceType, deviceId, cmd, cmdContent, cmdType, version, functionType);
    }

    public TempAdjustingLEDAction(TempAdjustingLED led) {
        super(led);
    }
    
    /**
     * 设置为应用亮度和色温。调用此方法，一定要用{@link LEDMode#isDefault()}进行检测，只有为true的才能调用。
     */
    @Override
    public void setApplyLEDModeAction(LEDMode ledMode) {
        // Only default modes may be stored, because getApplyLEDMode can recover a mode only by
        // finding it in the device's default list.
        if (!ledMode.isDefault()) {
            throw new IllegalArgumentException("LED mode must be default. Pls call isDefault() and check it.");
        }

        this.setCmd("adjust");
        // A mode with brightness 80 and colour temperature 4000 stores "80,4000".
        this.setCmdContent(ledMode.getBrightness() + "," + ledMode.getColorTemperature());
    }

    public LEDMode getApplyLEDMode() {

        if (!isApplyLEDModeAction()) {
            return null;
        }

        String cmdContent = getCmdContent();
        // Exactly two parts are needed: "80,4000" yields ["80", "4000"], while content such as
        // "80" gives one part and returns null.
        String[] splits = cmdContent.split(",");
        if (splits == null || splits.length != 2) {
            return null;
        }

        Device dev = DeviceDataCenter.getDeviceById(getDeviceId());
        if (dev == null || !(dev instanceof TempAdjustingLED)) {
            return null;
        }

        List<LEDMode> defaultModeList = ((TempAdjustingLED) dev).getDefaultLEDModeList();
        // The numbers are compared as decimal text, so both must equal the stored values exactly.
        // The first match in list order wins, and no match returns null.
        for (LEDMode ledMode : defaultModeList) {
            if (splits[0].equals(String.valueOf(ledMode.getBrightness()))
                && splits[1].equals(String.valueOf(ledMode.getColorTemperature()))) {
                return ledMode;
            }
        }

        return null;
    }

    @Override
    public String getDescription() {
        String desc = "";

        String cmd = this.getCmd();
        // Any cmd other than open, close or adjust leaves the description empty.
        if (cmd.equals("open")) {
            desc = ResourceHelper.getString2(R.string.cy_open);
        } else if (cmd.equals("close")) {
            desc = ResourceHelper.getString2(R.string.cy_close);
        } else if (cmd.equals("adjust")) {
            desc = "" + ResourceHelper.getString2(R.string.cy_apply);
            LEDMode mode = getApplyLEDMode();
            // When no default mode matches, the text still reads as apply plus mode, with no name
            // between them.
            if (mode != null) {
                desc += mode.getName();
            }
            desc += ResourceHelper.getString2(R.string.cy_mode);
        }

        return desc;
    }

    @Override
    public String getDefaultCmd() {
        return "open";
    }

    @Override
    public String getDefaultCmdContent() {
        //没有默认参数
        return "";
    }

    @Override
    public String getDefaultCmdType() {
        return "general";
    }
}
