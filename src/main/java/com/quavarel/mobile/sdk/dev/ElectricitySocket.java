/*
 * A WiseSocket tagged as ELECTRICITY_SOCKET; DumbDeviceBiz copies voltage, current, power and
 * quantity onto it.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class ElectricitySocket extends WiseSocket {
	private static final long serialVersionUID = 1L;

	public ElectricitySocket() {
		super();
		setType(DeviceType.ELECTRICITY_SOCKET);
	}
}
