/*
 * Tags a DumbDevice as TRANSIT at construction and adds no behavior.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 转接器<br>
 */
public class Transit  extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public Transit() {
		super();
		setType(DeviceType.TRANSIT);
	}
}
