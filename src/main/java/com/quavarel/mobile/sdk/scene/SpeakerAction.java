/*
 * Speaker action whose only named state is pause: setStopPlayingAction sets it, and every other
 * command counts as playing the radio. Defaults are an empty command, empty content and the
 * music_box command type, and the description is always empty.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.Speaker;

public class SpeakerAction extends DevAction {

    private static final long serialVersionUID = 1L;

    protected SpeakerAction(String deviceId, DeviceType deviceType, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, deviceType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    public SpeakerAction(Speaker device) {
        super(device);
    }

    @Override
    public String getDescription() {
        // No description by default
        return "";
    }

    @Override
    public String getDefaultCmd() {
        return "";
    }

    @Override
    public String getDefaultCmdContent() {
        return "";
    }

    @Override
    public String getDefaultCmdType() {
        return "music_box";
    }

    public boolean isPlayRadioAction() {
        // For example, the default empty command counts as playing, since only pause counts as
        // stopped.
        return !isStopPlayingAction();
    }

    public void setStopPlayingAction() {
        setCmd("pause");
    }

    public boolean isStopPlayingAction() {
        // Needs a non-null command; only the exact string pause matches.
        return getCmd().equals("pause");
    }
}
