/*
 * An ear thermometer health device whose constructor sets its type and ties it to one related
 * user.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class EarThermometer extends HealthDevice{

	private static final long serialVersionUID = 1L;

	public EarThermometer(){
		setType(DeviceType.EAR_THERMOMETER);
		// This inherited count is fixed at 1 and returned unchanged by the getter.
		relatedUserCount = 1;
	}
	
	@Override
	public int getRelatedUserCount() {
		return relatedUserCount;
	}
	
}
