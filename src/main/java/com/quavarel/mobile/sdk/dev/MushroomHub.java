/*
 * Hub router subtype that sets its type to HUB_Mushroom and declares a power flag and LAN and WLAN
 * MAC fields.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class MushroomHub extends HubRouter {

	
	private boolean isPowerOn;
	private String lanMac;
	private String wlanMac;
	
	public MushroomHub() {
		super();
		setType(DeviceType.HUB_Mushroom);
	}
}
