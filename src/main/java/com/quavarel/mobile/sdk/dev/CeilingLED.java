/*
 * Ceiling light that keeps a brightness of 1–255 and sends commands through DeviceControlBiz via
 * the hub device id. queryStatus sends "query" and copies the reply's "w" and "status" fields into
 * this object. setBrightness with a callback sends "adjust" and stores the value only once the
 * command succeeds. Both run in background tasks and update availability from the returned code
 * before checking for errors.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吸顶灯
 * 
 */
public class CeilingLED extends LEDLight {

	private static final long serialVersionUID = 1L;

	/**
	 * The setters clamp this value, but setLedStatus copies the device's reported value as it is.
	 */
	private int brightness; // 亮度 1-255

	public CeilingLED() {
		super();
		setType(DeviceType.CEILIING_LED);
	}

	/**
	 * 获取亮度 1-255
	 */
	public int getBrightness() {
		return brightness;
	}

	/**
	 * 设置亮度
	 * 
	 * @param brightness
	 *            1-255
	 */
	public void setBrightness(int brightness) {
		// Local only, nothing is sent. Example: 0 becomes 1 and 300 becomes 255.
		this.brightness = Checks.clamp(brightness, 1, 255);
	}

	public void addMode(String name, int brightness, StatusCallback callback) {
		// Passes 1 for the other four numeric arguments of LEDLight's addMode, along with the
		// given brightness.
		addMode(name, 1, 1, 1, brightness, 1, callback);
	}

	@Override
	public void queryStatus(final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}

				String typeName = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), typeName,
						"query", "", getAddr(), getId(), getProductCode());
				// Availability is set from the return code before any error branch, so failed
				// queries also update it.
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				JSONObject jsonObj = null;
				try {
					// Catching Exception covers a non-JSONObject payload as well as missing
					// fields, and both are reported as 600.
					jsonObj = (JSONObject) result.data;
					setLedStatus(jsonObj);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(600, "查询LED灯状态解析出错");
					}
					return;
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	@Override
	public void setLedStatus(JSONObject jsonObj) throws JSONException {
		this.brightness = jsonObj.getInt("w");
		int switchStatus = jsonObj.getInt("status");
		switch (switchStatus) {
		case 0:
			setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		case 1:
			setSwitchStatus(DumbDevice.SwitchStatus.ON);
			break;
		default:
			setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			setAvailable(false);
			break;
		}
	}

	@Override
	public void applyMode(LEDMode mode, final StatusCallback callback) {
		// Only the mode's brightness is used.
		setBrightness(mode.getBrightness(), callback);
	}

	public void setBrightness(int number, final StatusCallback callback) {
		// Clamped before the task starts, so 0 is sent as "1" and 300 as "255".
		final int brightness = Checks.clamp(number, 1, 255);
		ThreadUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String typeName = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), typeName,
						"adjust", String.valueOf(brightness), getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				// Stored only after success, so a failed command leaves the previous brightness in
				// place.
				CeilingLED.this.brightness = brightness;
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}
}
