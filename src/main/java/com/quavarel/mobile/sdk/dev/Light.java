/*
 * Light device that switches on or off by committing a command through the hub id from
 * DeviceDataCenter, and beeps through DeviceCommands.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.TaskExecutor;

public class Light extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;

	public Light() {
		super();
		setType(DeviceType.LIGHT);
	}

	/**
	 * The work runs through TaskExecutor. onSuccess fires first, before the request, and then
	 * either onError or onFinish follows. Availability is updated from the return code on every
	 * outcome, but the switch status becomes ON only after success.
	 */
	public void open(final StatusCallback callback) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// call callback.
				if (callback != null) {
					callback.onSuccess();
				}
				// The command category comes from the device type together with the product code.
				String categrory = DeviceCommands.typeName(getType(),
						getProductCode());
				HttpResult rt = DeviceControlBiz.commit(
						DeviceDataCenter.getHubDeviceId(), categrory,
						"open", "", getAddr(), getId(),getProductCode());

				setAvailableByRetCode(rt.code);

				// process controller
				if (rt.isNetworkError()) {

					if (callback != null) {
						// Network errors report a localized message instead of rt.message.
						callback.onError(rt.code,
								ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else if (!rt.isSuccess()) {
					if (callback != null) {
						callback.onError(rt.code, rt.message);
					}

				} else {

					setSwitchStatus(SwitchStatus.ON);

					if (callback != null) {
						callback.onFinish();
					}

				}
			}
		});
	}

	/**
	 * Same as open but sends close, and it sets OFF only after success.
	 */
	public void close(final StatusCallback callback) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String categrory = DeviceCommands.typeName(getType(),
						getProductCode());
				HttpResult rt = DeviceControlBiz.commit(
						DeviceDataCenter.getHubDeviceId(), categrory,
						"close", "", getAddr(), getId(),getProductCode());

				setAvailableByRetCode(rt.code);
				if (rt.isNetworkError()) {

					// network error or some other issues.
					if (callback != null) {
						callback.onError(rt.code,
								ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else if (!rt.isSuccess()) {

					if (callback != null) {
						callback.onError(rt.code, rt.message);
					}
				} else {

					setSwitchStatus(SwitchStatus.OFF);
					if (callback != null) {
						callback.onFinish();
					}

				}
			}
		});
	}

	@Override
	public void beep(StatusCallback callback) {
		DeviceCommands.beep(this, callback);
	}
}
