/*
 * Device class that only sets its type to PEDOMETER when it is built.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class Pedometer extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public Pedometer() {
		super();
		setType(DeviceType.PEDOMETER);
	}

}
