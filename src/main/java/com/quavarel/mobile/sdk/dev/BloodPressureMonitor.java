/*
 * A health device typed as a blood pressure monitor; the constructor sets one related user, and
 * getRelatedUserCount returns that count.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class BloodPressureMonitor extends HealthDevice {
   
    private static final long serialVersionUID = 1L;
    
    public BloodPressureMonitor() {
       this.setType(DeviceType.BLOOD_PRESSURE_MONITOR);
       this.relatedUserCount = 1;
    }
    
    @Override
    public int getRelatedUserCount() {
        return this.relatedUserCount;
    }
}
