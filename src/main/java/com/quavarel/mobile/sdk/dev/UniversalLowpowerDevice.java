/*
 * Tags a DumbDevice as UNIVERSAL_LOWPOWER_DEVICE at construction; all other behavior comes from
 * DumbDevice unchanged.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 通用低功耗设备<br>
 */
public class UniversalLowpowerDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public UniversalLowpowerDevice() {
        super();
        setType(DeviceType.UNIVERSAL_LOWPOWER_DEVICE);
    }


}
