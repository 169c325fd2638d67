/*
 * Tags a DumbDevice as UNIVERSAL_POWER_DEVICE at construction; all other behavior comes from
 * DumbDevice unchanged.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 通用电源设备<br>
 */
public class UniversalPowerDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public UniversalPowerDevice() {
        super();
        setType(DeviceType.UNIVERSAL_POWER_DEVICE);
    }


}
