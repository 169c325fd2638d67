/*
 * A security device typed as a body sensor that can beep by passing itself and the callback to
 * DeviceCommands.beep.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.DeviceCommands;

public class BodySensor extends SecurityDevice implements IBeep {

	private static final long serialVersionUID = 1L;

	public BodySensor() {
		this.setType(DeviceType.BODY_SENSOR);
	}

	@Override
	public void beep(StatusCallback callback) {
		DeviceCommands.beep(this, callback);
	}
}
