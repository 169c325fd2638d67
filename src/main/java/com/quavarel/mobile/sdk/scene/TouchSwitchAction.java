/*
 * Edits and reads a three-gang switch scene action whose state lives only in the content string,
 * as comma-separated pairs such as "no_1:1,no_3:0". Each public accessor parses that string into a
 * three-slot array through getSwitchStatus and reads one slot. Accessors that change a slot also
 * serialize the whole array back with setSwitchStatus, so the string is the single shared state. A
 * slot holds -1 when its switch is not part of the action, 0 for off and 1 for on. Unselected
 * switches are simply left out of the string.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;
import com.quavarel.mobile.sdk.dev.TouchSwitch;

public class TouchSwitchAction extends DevAction {

    private static final long serialVersionUID = 1L;

    protected TouchSwitchAction(String actionId, DeviceType deviceType, String deviceId,
        String cmd, String cmdContent, String cmdType, int version, int functionType) {
        super(actionId, deviceType, deviceId, cmd, cmdContent, cmdType, version, functionType);
    }

    public TouchSwitchAction(TouchSwitch touchSwitch) {
        super(touchSwitch);
    }


    /**
     * Any state other than ON, including null, records switch 1 as selected and off.
     */
    public void selectSwitch1(SwitchStatus state) {
        int[] switchState = this.getSwitchStatus();
        if (state == SwitchStatus.ON) {
            switchState[0] = 1;
        } else {
            switchState[0] = 0;
        }
        this.setSwitchStatus(switchState);
    }

    /**
     * The index is 1-based, from 1 to 3, and any other index throws
     * ArrayIndexOutOfBoundsException. setSwitchStatus writes only 0 and 1, so any other status
     * reads back as -1 (unselected).
     */
    public void setSwitchState(int index, int status) {
        int[] switchState = this.getSwitchStatus();
        switchState[index - 1] = status;
        this.setSwitchStatus(switchState);
    }

    /**
     * @param index index从1开始
     */
    public int getSwitchState(int index) {
        // Returns -1, 0 or 1 for a 1-based index from 1 to 3.
        return this.getSwitchStatus()[index-1];
    }
    
    /**
     * Setting -1 removes the no_1 pair from the content when the array is written back.
     */
    public void unselectSwitch1() {
        int[] switchState = this.getSwitchStatus();
        switchState[0] = -1;
        this.setSwitchStatus(switchState);
    }

    public boolean isSwitch1Selected() {
        int[] switchState = this.getSwitchStatus();
        return (switchState[0] != -1);
    }

    /**
     * An unselected switch (-1) also reports OFF, so call isSwitch1Selected first to tell the two
     * apart.
     */
    public SwitchStatus getSwitch1Status() {
        int[] switchState = this.getSwitchStatus();
        if (switchState[0] == 1) {
            return SwitchStatus.ON;
        } else {
            return SwitchStatus.OFF;
        }
    }

    public void selectSwitch2(SwitchStatus state) {
        int[] switchState = this.getSwitchStatus();
        if (state == SwitchStatus.ON) {
            switchState[1] = 1;
        } else {
            switchState[1] = 0;
        }
        this.setSwitchStatus(switchState);
    }
    
    public void unselectSwitch2() {
        int[] switchState = this.getSwitchStatus();
        switchState[1] = -1;
        this.setSwitchStatus(switchState);
    }

    public boolean isSwitch2Selected() {
        int[] switchState = this.getSwitchStatus();
        return (switchState[1] != -1);
    }

    /**
     * An unselected switch also reports OFF here; check isSwitch2Selected first.
     */
    public SwitchStatus getSwitch2Status() {
        int[] switchState = this.getSwitchStatus();
        if (switchState[1] == 1) {
            return SwitchStatus.ON;
        } else {
            return SwitchStatus.OFF;
        }
    }

    public void selectSwitch3(SwitchStatus state) {
        int[] switchState = this.getSwitchStatus();
        if (state == SwitchStatus.ON) {
            switchState[2] = 1;
        } else {
            switchState[2] = 0;
        }
        this.setSwitchStatus(switchState);
    }
    
    public void unselectSwitch3() {
        int[] switchState = this.getSwitchStatus();
        switchState[2] = -1;
        this.setSwitchStatus(switchState);
    }

    public boolean isSwitch3Selected() {
        int[] switchState = this.getSwitchStatus();
        return (switchState[2] != -1);
    }

    /**
     * An unselected switch also reports OFF here; check isSwitch3Selected first.
     */
    public SwitchStatus getSwitch3Status() {
        int[] switchState = this.getSwitchStatus();
        if (switchState[2] == 1) {
            return SwitchStatus.ON;
        } else {
            return SwitchStatus.OFF;
        }
    }

    /**
     * 返回的数组中的每个值
     *     -1：没有选中，
     *     0：选中，且状态为off
     *     1：选中，且状态为on
     * 比如 {1，0，-1} 表示开关一打开，开关二关闭，开关三没选中
     * <br />如果没设置，默认全部没选中
     */
    private int[] getSwitchStatus() {

        // All slots start unselected, so switches missing from the content stay -1.
        int[] switchState = { -1, -1, -1 };

        String strCmdContent = this.getCmdContent();
        if (TextUtils.isEmpty(strCmdContent)) {
            return switchState;
        }

        // "no_2:0,no_1:1" gives {1, 0, -1}. Pairs that don't split into exactly a key and a value
        // are skipped, as are unknown keys. Any value other than "0" counts as on, and a repeated
        // key keeps its last value.
        String[] strSplits = strCmdContent.split(",");
        for (String strSplit : strSplits) {
            String[] kv = strSplit.split(":");
            if (kv.length == 2) {
                if (kv[0].equals("no_1")) {
                    if (kv[1].equals("0")) {
                        switchState[0] = 0;
                    } else {
                        switchState[0] = 1;
                    }
                } else if (kv[0].equals("no_2")) {
                    if (kv[1].equals("0")) {
                        switchState[1] = 0;
                    } else {
                        switchState[1] = 1;
                    }
                } else if (kv[0].equals("no_3")) {
                    if (kv[1].equals("0")) {
                        switchState[2] = 0;
                    } else {
                        switchState[2] = 1;
                    }
                }
            }
        }

        return switchState;
    }

    /**
     * 接收的是一个长度为3的数组
     *     -1：没有选中，
     *     0：选中，且状态为off
     *     1：选中，且状态为on
     */
    private void setSwitchStatus(int[] switchState) {

        StringBuilder sb = new StringBuilder();

        // Slots holding anything but 0 or 1 produce no pair, which is how unselected switches drop
        // out.
        if (switchState[0] == 1) {
            sb.append("no_1:1,");
        } else if (switchState[0] == 0) {
            sb.append("no_1:0,");
        }
        if (switchState[1] == 1) {
            sb.append("no_2:1,");
        } else if (switchState[1] == 0) {
            sb.append("no_2:0,");
        }
        if (switchState[2] == 1) {
            sb.append("no_3:1,");
        } else if (switchState[2] == 0) {
            sb.append("no_3:0,");
        }

        // Removes the trailing comma, so {1, -1, 0} becomes "no_1:1,no_3:0". All unselected gives
        // an empty string, which getSwitchStatus reads back as all -1.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        this.setCmdContent(sb.toString());
    }

    @Override
    public String getDescription() {
        String desc = "";

        int[] switchState = this.getSwitchStatus();
        // The all-off and all-on texts need all three switches selected. If any switch is
        // unselected, the selected ones are listed one by one instead.
        if (switchState[0] == 0 && switchState[1] == 0 && switchState[2] == 0) {
            desc = ResourceHelper.getString2(R.string.cy_close_all);
        } else if (switchState[0] == 1 && switchState[1] == 1 && switchState[2] == 1) {
            desc = ResourceHelper.getString2(R.string.cy_open_all);
        } else {
            StringBuilder sb = new StringBuilder();
            if (switchState[0] == 0) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_1_close));
                sb.append(',');
            } else if (switchState[0] == 1) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_1_open));
                sb.append(',');
            }

            if (switchState[1] == 0) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_2_close));
                sb.append(',');
            } else if (switchState[1] == 1) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_2_open));
                sb.append(',');
            }

            if (switchState[2] == 0) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_3_close));
                sb.append(',');
            } else if (switchState[2] == 1) {
                sb.append(ResourceHelper.getString2(R.string.cy_switch_3_open));
                sb.append(',');
            }

            // With no switch selected the builder stays empty and the description remains "".
            if (sb.length() > 0) {
                desc = sb.deleteCharAt(sb.length() - 1).toString();
            }
        }

        return desc;
    }

    @Override
    public String getDefaultCmd() {
        return "control";
    }

    @Override
    public String getDefaultCmdContent() {
        // Every slot is filled with 1, so the default content is "no_1:1,no_2:1,no_3:1", turning
        // all three switches on.
        String[] modes = { "no_1", "no_2", "no_3" };
        int[] switchStatus = new int[3];
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < modes.length; i++) {
            switchStatus[i] = 1;
        }

        for (int i = 0; i < switchStatus.length; i++) {
            if (switchStatus[i] == 1) {
                sb.append(modes[i] + ":1,");
            } else if (switchStatus[i] == 0) {
                sb.append(modes[i] + ":0,");
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public String getDefaultCmdType() {
        return "general";
    }
}
