/*
 * Builds and reads curtain scene actions in the inherited command and content strings: open,
 * close, or open to a percentage. A percentage is stored as cmd "adjust" with content
 * "adjust:<percent>", and getOpenPercentage parses the number back after that prefix. The
 * description renders whichever of the three commands is set.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.quavarel.mobile.sdk.util.DevIdUtil;

public class WiseCurtainAction extends DevAction {

    private static final long serialVersionUID = 1L;

    protected WiseCurtainAction(String actionId, DeviceType deviceType, String deviceId, String cmd,
        String cmdContent, String cmdType, int version, int functionType) {
        super(actionId, deviceType, deviceId, cmd, cmdContent, cmdType, version, functionType);
    }

    public WiseCurtainAction(WiseCurtain curtain) {
        super(curtain);
    }

    public void setOpenAction() {
        this.setCmd("open");
        // Clears any earlier percentage, so the content matches the command.
        this.setCmdContent("");
    }

    public boolean isOpenAction() {
        String cmd = this.getCmd();
        return cmd.equals("open");
    }

    public void setCloseAction() {
        this.setCmd("close");
        // Clears any earlier percentage, so the content matches the command.
        this.setCmdContent("");
    }

    public boolean isCloseAction() {
        String cmd = this.getCmd();
        return cmd.equals("close");
    }

    /**
     * 设置为打开百分比。
     * @param percent 百分比，取值是0到100
     */
    public void setOpenPercentageAction(int percent) {
        // Clamps the value into 0 to 100, so -5 stores 0 and 150 stores 100.
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }

        this.setCmd("adjust");
        // A percent of 40 gives content "adjust:40", the shape getOpenPercentage expects.
        this.setCmdContent("adjust:" + percent);
    }

    public boolean isOpenPercentageAction() {
        String cmd = this.getCmd();
        return cmd.equals("adjust");
    }

    /**
     * 从行为中获取打开百分比。
     * @return 百分比，范围是0到100。
     */
    public int getOpenPercentage() {
        // Returns 0 for non-adjust commands and for empty content, so 0 can also mean no
        // percentage was set.
        if (!isOpenPercentageAction()) {
            return 0;
        }

        String cmdContent = getCmdContent();
        if (TextUtils.isEmpty(cmdContent)) {
            return 0;
        }

        // skip the "adjust:" prefix
        return DevIdUtil.parseInt(cmdContent.substring(7), 0);
    }

    @Override
    public String getDescription() {
        String desc = "";

        if (isOpenAction()) {
            desc = ResourceHelper.getString2(R.string.cy_open);
        } else if (isCloseAction()) {
            desc = ResourceHelper.getString2(R.string.cy_close);
        } else if (isOpenPercentageAction()) {
            // For content "adjust:40" the text ends with "40%".
            desc = ResourceHelper.getString2(R.string.cy_open_percent) + getOpenPercentage() + "%";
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
