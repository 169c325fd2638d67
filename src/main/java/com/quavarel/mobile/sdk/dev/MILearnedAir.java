/*
 * Learned-device subtype whose constructor replaces the parent's type with MI_INFRARED_AIR.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class MILearnedAir extends MILearnedDevice {
	public MILearnedAir() {
		super();
		setType(DeviceType.MI_INFRARED_AIR);
	}

}
