/*
 * Remote-control device in which each navigation and volume method maps to a command name. All of
 * them go through one shared sender, which commits the command through the hub id from
 * DeviceDataCenter on TaskExecutor and reports the outcome through the callback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.TaskExecutor;

public class OTTBox extends WiseDevice {
	private static final long serialVersionUID = 1L;

	public OTTBox() {
		super();
		setType(DeviceType.OTT_BOX);
	}

	/**
	 * Each key method differs only in the command name: for example, keyCenter sends ok and
	 * volumeUp sends voice_up.
	 */
	public void volumeUp(StatusCallback callback) {
		sendCommand(callback, "voice_up");
	}

	public void volumeDown(StatusCallback callback) {
		sendCommand(callback, "voice_down");
	}

	public void menu(StatusCallback callback) {
		sendCommand(callback, "menu");
	}

	public void home(StatusCallback callback) {
		sendCommand(callback, "home");
	}

	public void back(StatusCallback callback) {
		sendCommand(callback, "back");
	}

	public void keyUp(StatusCallback callback) {
		sendCommand(callback, "up");
	}

	public void keyDown(StatusCallback callback) {
		sendCommand(callback, "down");
	}

	public void keyLeft(StatusCallback callback) {
		sendCommand(callback, "left");
	}

	public void keyRight(StatusCallback callback) {
		sendCommand(callback, "right");
	}

	public void keyCenter(StatusCallback callback) {
		sendCommand(callback, "ok");
	}

	/**
	 * The callback order is onSuccess before the request, then onError or onFinish. Unlike Light,
	 * this method never updates availability from the return code and changes no device state on
	 * success.
	 */
	private void sendCommand(final StatusCallback callback,
			final String cmdName) {

		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// call start callback.
				if (callback != null) {
					callback.onSuccess();
				}
				String categrory = DeviceCommands.typeName(getType(),
						getProductCode());
				

				HttpResult rt = DeviceControlBiz.commit(
						DeviceDataCenter.getHubDeviceId(), categrory,
						cmdName, "", getAddr(),getId(), getProductCode());

				// check error
				if (rt.isNetworkError()) {

					// network error or some other issues.
					if (callback != null) {
						// Network errors show a localized text, while other failures pass
						// rt.message through.
						callback.onError(rt.code,
								ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else if (!rt.isSuccess()) {

					if (callback != null) {
						callback.onError(rt.code, rt.message);
					}
				} else {

					if (callback != null) {
						callback.onFinish();
					}

				}
			}
		});

	}

}
