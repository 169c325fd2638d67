/*
 * Remote control variant that differs from its base only by setting the SUPER_REMOTE_CONTROL
 * device type on construction.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class SuperRemoteControl extends AbsRemoteControl {

	private static final long serialVersionUID = 1L;
	
	public SuperRemoteControl() {		
		this.setType(DeviceType.SUPER_REMOTE_CONTROL);
	}
}
