/*
 * Proximity sensor device whose beep hands itself and the callback to DeviceCommands.beep; its
 * constructor sets the NEAR_DISTANCE_SENSOR type.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.util.DeviceCommands;

public class NearDistanceSensor extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;

	public NearDistanceSensor() {
		super();
		setType(DeviceType.NEAR_DISTANCE_SENSOR);
	}

	@Override
	public void beep(StatusCallback callback) {
		DeviceCommands.beep(this, callback);
	}
}
