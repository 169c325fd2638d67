/*
 * A hub router device; it only sets its device type when constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class HubRouter extends WiseDevice {

	public HubRouter() {
		super();
		setType(DeviceType.HUB_ROUTER);
	}
	
}
