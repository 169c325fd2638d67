/*
 * A speaker that differs from AbsSpeaker only by setting the hub voice speaker device type.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class HubVoSpeaker extends AbsSpeaker {

	private static final long	serialVersionUID	= 1L;

	public HubVoSpeaker() {
		super();
		setType(DeviceType.HUB_VO_SPEAKER);
	}
	
}
