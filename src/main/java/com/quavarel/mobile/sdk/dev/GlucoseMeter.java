package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * Devices of this type are glucose meter devices
 */
public class GlucoseMeter extends HealthDevice {
	
	private static final long serialVersionUID = 1L;
	
	public GlucoseMeter() {
		super();
		setType(DeviceType.GLUCOSE_METER);
		// A glucose meter allows one related user, and getRelatedUserCount reports this value.
		relatedUserCount = 1;
	}

	@Override
	public int getRelatedUserCount() {
		return relatedUserCount;
	}
	
}
