/*
 * Learned-device subtype whose constructor replaces the parent's type with MI_INFRARED_LEARN_TV.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class MILearnedTV extends MILearnedDevice {
	public MILearnedTV() {
		super();
		setType(DeviceType.MI_INFRARED_LEARN_TV);
	}
}
