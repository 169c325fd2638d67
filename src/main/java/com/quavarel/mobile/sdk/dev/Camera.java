/*
 * A WiseDevice whose constructor tags it as DeviceType.CAMERA.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 摄影机
 * 
 */

public class Camera extends WiseDevice {
	private static final long serialVersionUID = 1L;

	public Camera() {
		super();
		setType(DeviceType.CAMERA);
	}
}
