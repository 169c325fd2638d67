/*
 * Smart remote control device whose constructor only sets type SMART_REMOTE_CONTROL; all behaviour
 * comes from AbsRemoteControl.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 智能遥控
 * 
 * @see DeviceType#SMART_REMOTE_CONTROL
 *
 * 
 */
public class SmartRemoteControl extends AbsRemoteControl {

	private static final long serialVersionUID = 1L;

	public SmartRemoteControl() {
		super();
		setType(DeviceType.SMART_REMOTE_CONTROL);
	}
	
}
