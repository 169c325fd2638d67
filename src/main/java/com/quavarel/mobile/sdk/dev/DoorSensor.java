/*
 * A dumb device typed as DOOR_SENSOR when constructed. Beeping is delegated to
 * DeviceCommands.beep, passing this device and the caller's callback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.DeviceCommands;

/**
 * 门磁设备
 */
public class DoorSensor extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;

	public DoorSensor() {
		setType(DeviceType.DOOR_SENSOR);
	}

	@Override
	public void beep(StatusCallback callback) {
		DeviceCommands.beep(this, callback);
	}

}
