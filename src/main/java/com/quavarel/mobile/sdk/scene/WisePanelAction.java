/*
 * Edits and reads a two-switch panel scene action whose state lives in the content string as pairs
 * such as "no_1:1,no_2:0". Each accessor parses that string into a two-slot array with
 * getSwitchStatus. When an accessor changes a slot, it writes the whole array back through
 * setSwitchStatus, so the string is the only state. A slot is -1 for a switch left out of the
 * action, 0 for off and 1 for on. Left-out switches are omitted from the string.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.WisePanel;

public class WisePanelAction extends DevAction {

    public WisePanelAction(String actionId, DeviceType deviceType, String deviceId, String cmd,
        String cmdContent, String cmdType, int version, int functionType) {
        super(actionId, deviceType, deviceId, cmd, cmdContent, cmdType, version, functionType);
    }

    public WisePanelAction(WisePanel wisePanel) {
        super(wisePanel);
    }
    

    /**
     * The index is 1-based, 1 or 2, and any other index throws ArrayIndexOutOfBoundsException.
     * setSwitchStatus writes only 0 and 1, so any other status reads back as -1.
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
        // Returns -1, 0 or 1 for index 1 or 2.
        return this.getSwitchStatus()[index-1];
    }
    
    /**
     * 接收的是一个长度为2的数组
     *     -1：没有选中，
     *     0：选中，且状态为off
     *     1：选中，且状态为on
     */
    private void setSwitchStatus(int[] switchState) {

        StringBuilder sb = new StringBuilder();

        // Only 0 and 1 produce a pair, so -1 slots drop out of the content.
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

        // Trims the trailing comma, so {0, 1} becomes "no_1:0,no_2:1". {-1, -1} becomes an empty
        // string, which reads back as both unselected.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        this.setCmdContent(sb.toString());
    }

    /**
     * 返回的数组中的每个值
     *     -1：没有选中，
     *     0：选中，且状态为off
     *     1：选中，且状态为on
     * 比如 {1，0} 表示开关一打开，开关二关闭
     * <br />如果没设置，默认全部没选中
     */
    private int[] getSwitchStatus() {

        // Both slots start unselected, so keys missing from the content stay -1.
        int[] switchState = { -1, -1 };

        String strCmdContent = this.getCmdContent();
        if (TextUtils.isEmpty(strCmdContent)) {
            return switchState;
        }

        // "no_2:1" gives {-1, 1}. Pairs that don't split into exactly a key and a value are
        // skipped, as are unknown keys such as no_3. Any value other than "0" counts as on, and a
        // repeated key keeps its last value.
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
                }
            }
        }

        return switchState;
    }

    @Override
    public String getDescription() {
        String desc = "";

        int[] switchState = this.getSwitchStatus();
        // The all-off and all-on texts need both switches selected. Otherwise each selected switch
        // is listed, and with none selected the description stays "".
        if (switchState[0] == 0 && switchState[1] == 0) {
            desc = ResourceHelper.getString2(R.string.cy_close_all);
        } else if (switchState[0] == 1 && switchState[1] == 1) {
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
        //设置两个开关都打开
        return "no_1:1,no_2:1";
    }

    @Override
    public String getDefaultCmdType() {
        return "general";
    }
}
