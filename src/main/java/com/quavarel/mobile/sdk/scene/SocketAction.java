/*
 * Device action for a socket. Its command is either open or close, and it defaults to open with
 * the general command type and empty content. Its description is the localised open text for open
 * and the close text for anything else.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.Socket;

public class SocketAction extends DevAction {

    private static final long serialVersionUID = 1L;

    /**
     * Takes every field directly, with no defaults applied; the public constructor starts from a
     * Socket device instead.
     */
    protected SocketAction(String deviceId, DeviceType deviceType, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, deviceType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    public SocketAction(Socket device) {
        super(device);
    }

    @Override
    public String getDefaultCmd() {
        return "open";
    }

    @Override
    public String getDefaultCmdContent() {
        return "";
    }

    @Override
    public String getDefaultCmdType() {
        return "general";
    }

    public void setOpenAction() {
        setCmd("open");
    }

    public boolean isOpenAction() {
        // getCmd() must be non-null here, and only the exact lowercase string counts.
        return getCmd().equals("open");
    }

    public void setCloseAction() {
        setCmd("close");
    }

    public boolean isCloseAction() {
        return getCmd().equals("close");
    }

    @Override
    public String getDescription() {
        // Any command other than open, including an empty one, is described as close.
        if(isOpenAction()) {
            return ResourceHelper.getString2(R.string.cy_open);
        } else {
            return ResourceHelper.getString2(R.string.cy_close);
        }
    }
}
