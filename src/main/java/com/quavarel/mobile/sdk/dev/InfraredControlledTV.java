/*
 * Turns TV remote actions into named commands sent through DeviceControlBiz to the hub on a
 * background task. Each public method passes a fixed command name to sendCommand. sendCommand adds
 * a command type derived from the device type and product code, plus the device address, ID and
 * product code. Availability follows the reply code. Network errors report a localised message,
 * server errors report their own message, and success ends with onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.TaskExecutor;

public class InfraredControlledTV extends InfraredControlledDevice {

	private static final long serialVersionUID = 1L;

	public InfraredControlledTV() {
		super();
		setType(DeviceType.INFRARED_CONTROLED_TV);
	}

	/**
	 * 电视机开关
	 * @param	cb:	the StatusCallback
	 */
	public void powerOnOff(final StatusCallback cb) {
		// One command serves as both power on and power off, and this class keeps no power state.
		sendCommand(cb, "open");
	}

	/**
	 * 电视机静音
	 * @param	cb:	the StatusCallback
	 */

	public void mute(final StatusCallback cb) {
		sendCommand(cb, "mute");
	}

	/**
	 * 电视机增加音量
	 * @param	cb:	the StatusCallback
	 */
	public void volumeUp(final StatusCallback cb) {
		sendCommand(cb, "voice_up");
	}
	
	/**
	 * 电视机减小音量
	 * @param	cb:	the StatusCallback
	 */
	public void volumeDown(final StatusCallback cb) {
		sendCommand(cb, "voice_down");
	}

	public void menu(final StatusCallback cb) {
		sendCommand(cb, "menu");
	}

	public void keyUp(final StatusCallback cb) {
		sendCommand(cb, "up");
	}

	public void keyDown(final StatusCallback cb) {
		sendCommand(cb, "down");
	}

	public void keyLeft(final StatusCallback cb) {
		sendCommand(cb, "left");
	}

	public void keyRight(final StatusCallback cb) {
		sendCommand(cb, "right");
	}

	public void keyCenter(final StatusCallback cb) {
		sendCommand(cb, "ok");
	}

	private void sendCommand(final StatusCallback cb, final String cmdName) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// onSuccess is called before the request is made, so callers must wait for onError
				// or onFinish to learn the result.
				if (cb != null) {
					cb.onSuccess();
				}
				String codeKey = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult r = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), codeKey, cmdName, "", getAddr(), getId(), getProductCode());
				// Availability is updated from the reply code whether or not the call succeeded,
				// before the result is inspected.
				setAvailableByRetCode(r.code);
				if (r.isNetworkError()) {
					if (cb != null) {
						cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else {
					if (!r.isSuccess()) {
						if (cb != null) {
							cb.onError(r.code, r.message);
						}
					} else {
						if (cb != null) {
							cb.onFinish();
						}
					}
				}
			}
		});
	}

}
