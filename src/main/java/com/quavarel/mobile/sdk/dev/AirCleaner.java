/*
 * A dumb device whose constructor tags it with the air cleaner device type.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class AirCleaner extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public AirCleaner() {
        this.setType(DeviceType.AIR_CLEANER);
    }
}
