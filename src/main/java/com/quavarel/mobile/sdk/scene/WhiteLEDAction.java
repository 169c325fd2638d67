/*
 * Builds and reads scene actions for a brightness-only LED, keeping the choice in the inherited
 * command and content strings. Open and close set cmd "open" or "close" with empty content.
 * Applying a mode sets "adjust" with the brightness alone as content. Reading the mode back finds
 * the device through DeviceDataCenter and matches that brightness against its default mode list,
 * and the description renders the result as localized text.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.WhiteLED;

import java.util.List;

public class WhiteLEDAction extends DevAction {

    private static final long serialVersionUID = 1L;

    protected WhiteLEDAction(String actionId, DeviceType deviceType, String deviceId, String cmd,
        String cmdContent, String cmdType, int version, int functionType) {
        super(actionId, deviceType, deviceId, cmd, cmdContent, cmdType, version, functionType);
    }

    public WhiteLEDAction(WhiteLED led) {
        super(led);
    }
    
    public void setOpenAction() {
        this.setCmd("open");
        // Clears any brightness left from an earlier adjust, so the content matches the new
        // command.
        this.setCmdContent("");
    }

    public boolean isOpenAction() {
        String cmd = this.getCmd();
        return cmd.equals("open");
    }

    public void setCloseAction() {
        this.setCmd("close");
        // Clears any brightness left from an earlier adjust, so the content matches the new
        // command.
        this.setCmdContent("");
    }

    public boolean isCloseAction() {
        String cmd = this.getCmd();
        return cmd.equals("close");
    }

    /**
     * 设置为应用亮度。调用此方法，一定要用{@link LEDMode#isDefault()}进行检测，只有为true的才能调用。
     */
    public void setApplyLEDModeAction(LEDMode ledMode) {
        // Only default modes may be stored, since getApplyLEDMode can recover a mode only by
        // finding it in the device's default list.
        if (!ledMode.isDefault()) {
            throw new IllegalArgumentException("LED mode must be default. Pls call isDefault() and check it.");
        }

        this.setCmd("adjust");
        // A brightness of 60 gives content "60".
        this.setCmdContent(String.valueOf(ledMode.getBrightness()));
    }

    public boolean isApplyLEDModeAction() {
        String cmd = this.getCmd();
        return cmd.equals("adjust");
    }

    public LEDMode getApplyLEDMode() {

        if (!isApplyLEDModeAction()) {
            return null;
        }

        String cmdContent = getCmdContent();
        // Content with a comma, such as "60,4000", splits into two parts and returns null; only a
        // single value is accepted.
        String[] splits = cmdContent.split(",");
        if (splits == null || splits.length != 1) {
            return null;
        }

        Device dev = DeviceDataCenter.getDeviceById(getDeviceId());
        // If the id does not resolve to a WhiteLED, no mode can be matched.
        if (dev == null || !(dev instanceof WhiteLED)) {
            return null;
        }

        List<LEDMode> defaultModeList = ((WhiteLED) dev).getDefaultLEDModeList();
        // Matching is on the brightness text only, so the first default mode with that brightness
        // is returned, even if other modes share it.
        for (LEDMode ledMode : defaultModeList) {
            if (splits[0].equals(String.valueOf(ledMode.getBrightness()))) {
                return ledMode;
            }
        }

        return null;
    }

    @Override
    public String getDescription() {
        String desc = "";

        // Commands other than open, close or adjust give an empty description.
        if (isOpenAction()) {
            desc = ResourceHelper.getString2(R.string.cy_open);
        } else if (isCloseAction()) {
            desc = ResourceHelper.getString2(R.string.cy_close);
        } else if (isApplyLEDModeAction()) {
            desc = "" + ResourceHelper.getString2(R.string.cy_apply);
            LEDMode mode = getApplyLEDMode();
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
