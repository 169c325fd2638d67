package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 智能电视
 */
public class WiseTV extends WiseDevice {

    private static final long serialVersionUID = 1L;

    /** 电视是否开机 */
    private boolean powerOn;

    public WiseTV() {
        super();
        setType(DeviceType.WISE_TV);
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
