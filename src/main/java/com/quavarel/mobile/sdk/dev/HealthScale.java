/*
 * A health device of scale type, limited to one related user, which is the count
 * getRelatedUserCount reports.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class HealthScale extends HealthDevice {

	private static final long serialVersionUID = 1L;
	
	public HealthScale() {
		super();
		relatedUserCount = 1;
		setType(DeviceType.HEALTH_SCALE);
	}
	
	@Override
	public int getRelatedUserCount() {
		return relatedUserCount;
	}
	
}
