/*
 * A DumbDevice whose only behaviour is tagging itself with the WINDOW_SLIDING type when
 * constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 窗户门窗
 */
public class WindowSliding extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public WindowSliding() {
        setType(DeviceType.WINDOW_SLIDING);
    }
}
