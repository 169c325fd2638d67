/*
 * A speaker that differs from AbsSpeaker only by setting the hub speaker device type.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class HubSpeaker extends AbsSpeaker {

	private static final long	serialVersionUID	= 1L;

	public HubSpeaker() {
		super();
		setType(DeviceType.HUB_SPEAKER);
	}
	
}
