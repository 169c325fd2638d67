/*
 * Device class that sets its type to MI_INFRARED_DEVICE; its subclasses then replace it.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class MILearnedDevice extends DumbDevice{

	public MILearnedDevice() {
		super();
		setType(DeviceType.MI_INFRARED_DEVICE);
	}
}
