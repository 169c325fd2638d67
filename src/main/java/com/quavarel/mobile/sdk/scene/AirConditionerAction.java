/*
 * Scene action for an air conditioner whose command content packs four comma-separated fields:
 * running-mode code, set temperature, then the fixed "1" and "0". The setters write "open" or
 * "close" together with that content, and the getters split it back. They fall back to temperature
 * 0 and COLD whenever the command is not "open" or the content does not have exactly four fields.
 * The description shows temperature and mode for open and the close text for anything else.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DevIdUtil;

public class AirConditionerAction extends DevAction {
    private static final long serialVersionUID = 1L;

    protected AirConditionerAction(String deviceId, DeviceType type, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, type, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    /**
     * Constructor
     *
     * @param dev NonNull
     */
    public AirConditionerAction(AirConditioner dev) {
        super(dev);
    }

    /**
     * 设置执行动作：打开。
     *
     * @ param setTemp    设定温度(16～30)，超出范围将被调整到合法范围。
     *
     * @ param workMode   工作模式。
     */
    public void setOpenAction(int setTemp, AirConditioner.RunningMode workMode) {
        setTemp = Checks.clamp(setTemp, 16, 30);
        final String cmd = "open";
        // Example: setTemp 24 with a mode whose toInt() is 1 gives "1,24,1,0"; the last two fields
        // never change.
        final String content = workMode.toInt() + "," + setTemp + "," + "1" + "," + "0";
        setCmd(cmd);
        setCmdContent(content);
    }

    /**
     * 判断执行动作是否为打开。
     *
     * @return 是否打开。
     */
    public boolean isOpenAction() {
        return getCmd().equals("open");
    }

    /**
     * 获得模式动作中的设定温度。
     *
     * @return 设定温度。
     */
    public int getTemperature() {
        // Close actions still carry "1,26,1,0", so this guard is what makes their temperature read
        // as 0.
        if (!isOpenAction()) {
            return 0;
        }
        String ccont = getCmdContent();
        if (TextUtils.isEmpty(ccont)) {
            return 0;
        }
        String[] cfs = ccont.split(",");
        if (cfs.length != 4) {
            return 0;
        }
        // Passes 0 as the fallback value to DevIdUtil.parseInt for the second field.
        return DevIdUtil.parseInt(cfs[1], 0);
    }

    /**
     * 获得模式中的工作模式。
     *
     * @return 工作模式。
     */
    public AirConditioner.RunningMode getRunningMode() {
        if (!isOpenAction()) {
            return AirConditioner.RunningMode.COLD;
        }
        String ccont = getCmdContent();
        if (TextUtils.isEmpty(ccont)) {
            return AirConditioner.RunningMode.COLD;
        }
        String[] cfs = ccont.split(",");
        if (cfs.length != 4) {
            return AirConditioner.RunningMode.COLD;
        }
        // An unparsable first field falls back to COLD's own code before RunningMode.create maps
        // it to a mode.
        return AirConditioner.RunningMode.create(DevIdUtil.parseInt(cfs[0], AirConditioner.RunningMode
                .COLD.toInt()));
    }

    /**
     * 设置执行动作：关闭。
     */
    public void setCloseAction() {
        final String cmd = "close";
        // This is the same text as getDefaultCmdContent, so only cmd tells open and close apart.
        final String content = "1" + "," + "26" + "," + "1" + "," + "0";
        setCmd(cmd);
        setCmdContent(content);
    }

    /**
     * 判断执行动作是否为关闭。
     *
     * @return 是否关闭。
     */
    public boolean isCloseAction() {
        return getCmd().equals("close");
    }

    @Override
    public String getDescription() {
        String desc;
        if (isOpenAction()) {
            String fm = ResourceHelper.getString2(R.string.cy_format_air_action);
            desc = String.format(fm, getTemperature(), getRunningMode().toString());
        } else {
            desc = ResourceHelper.getString2(R.string.cy_close);
        }
        return desc;
    }

    @Override
    public String getDefaultCmd() {
        // Read by the DevAction(Device) constructor, so an action built from a device starts as
        // "open" with "1,26,1,0" and command type "air_c".
        return "open";
    }

    @Override
    public String getDefaultCmdContent() {
        return "1,26,1,0";
    }

    @Override
    public String getDefaultCmdType() {
        return "air_c";
    }
}
