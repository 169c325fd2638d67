/*
 * Represents a device of unrecognised type, tagged UNKNOWN at construction. Renaming and
 * relocating throw UnsupportedOperationException at once, so nothing is sent and the callback
 * passed in is never invoked.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;

/**
 * 无法识别类型的设备。
 */
public class UnknownDevice extends Device {

	private static final long serialVersionUID = 1L;

	public UnknownDevice() {
		super();
		setType(DeviceType.UNKNOWN);
	}
	
	/** 该设备未知，无权设置位置. */
	@Override
	public void setLocation(Location location, StatusCallback callback) {
		throw new UnsupportedOperationException();
	}
	
	/** 该设备未知，无权修改名称. */
	@Override
	public void setName(String name, StatusCallback callback) {
		throw new UnsupportedOperationException();
	}

}
