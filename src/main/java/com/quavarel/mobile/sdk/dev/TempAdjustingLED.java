/*
 * Models a two-channel LED lamp whose brightness and color-temperature bytes (1 to 255) are read
 * and changed through a hub. Each control method clamps its input on the caller thread. It then
 * runs a background task that posts one command through DeviceControlBiz.commit and updates
 * availability from the return code. On success the task writes the new state into this object
 * before calling onFinish. setLedStatus parses query replies, and the conversion helpers map the
 * byte value onto a kelvin range chosen by product code, then map kelvin onto an opaque RGB color.
 */
package com.quavarel.mobile.sdk.dev;

import android.graphics.Color;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TempAdjustingLED extends LEDLight {

	private static final long serialVersionUID = 1L;

	public TempAdjustingLED() {
		super();
		setType(DeviceType.TEMPADJUSTING_LED);
	}

	/**
	 * Cached device state, changed by the setters, by a successful adjust, or by a parsed query
	 * reply; both stay 0 until one of those runs.
	 */
	private int brightness;
	private int colorTemperature;

	public int getBrightness() {
		return brightness;
	}

	public int getColorTemperature() {
		return colorTemperature;
	}

	public void setBrightness(int brightness) {
		// Out-of-range input is pulled into 1..255, so 0 becomes 1 and 300 becomes 255.
		this.brightness = Checks.clamp(brightness, 1, 255);
	}

	public void setColorTemperature(int colorTemperature) {
		this.colorTemperature = Checks.clamp(colorTemperature, 1, 255);
	}

	@Override
	public void queryStatus(final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					// onSuccess fires as soon as the background task starts, before the hub is
					// contacted; the outcome arrives later as exactly one of onError or onFinish.
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "query", "", getAddr(), getId(), getProductCode());
				// Availability is updated from the return code before any outcome is checked, so
				// network and hub failures also reach it.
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
				try {
					// A reply whose data is not a JSONObject, or that lacks a field, lands in the
					// catch and is reported as code 600.
					JSONObject json = (JSONObject) result.data;
					setLedStatus(json);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(600, "查询LED调温灯状态解析出错");
					}
					return;
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * 取出json中的LED信息,字段格式必须符合以下规则：
	 * <ul>
	 * <li>{"w":1~255,"ww":1~255,"status":0:off 1:on}</li>
	 * </ul>
	 *
	 * @param jsonObject
	 * @throws JSONException
	 */
	@Override
	public void setLedStatus(JSONObject jsonObject) throws JSONException {
		// Fields are stored as sent, without the 1..255 clamp, and one at a time, so if "ww" is
		// missing, brightness has already changed when the JSONException is thrown.
		this.brightness = jsonObject.getInt("w");
		this.colorTemperature = jsonObject.getInt("ww");
		int status = jsonObject.getInt("status");
		switch (status) {
			case 0:
				setSwitchStatus(SwitchStatus.OFF);
				break;
			case 1:
				setSwitchStatus(SwitchStatus.ON);
				break;
			default:// 没有这个值,只能返回离线
				setSwitchStatus(SwitchStatus.OFF);
				setAvailable(false);
				break;
		}
	}

	/**
	 * 打开LED调温灯.<br>
	 *
	 * @param callback
	 */
	public void open(final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "open", "", getAddr(), getId(), getProductCode());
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
				// The local switch state changes only after the hub reports success.
				setSwitchStatus(SwitchStatus.ON);
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * 关闭LED调温灯.<br>
	 *
	 * @param callback
	 */
	public void close(final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "close", "", getAddr(), getId(), getProductCode());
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
				setSwitchStatus(SwitchStatus.OFF);
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * 设置LED调色温灯的亮度与色温值.<br>
	 *
	 * @param brightness       亮度，值范围{@code [1~255]}
	 * @param colorTemperature 色温值，值范围{@code [1~255]}
	 * @param callback
	 */
	public void setColor(int brightness, int colorTemperature, final StatusCallback callback) {
		// Clamping happens on the caller thread, so the values sent and the values cached
		// afterwards are the same.
		final int fbrightness = Checks.clamp(brightness, 1, 255);
		final int fcolorTemperature = Checks.clamp(colorTemperature, 1, 255);
		ThreadUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				// The payload is brightness and color temperature joined by a comma, so 200 and 80
				// give "200,80".
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "adjust", fbrightness + "," + fcolorTemperature, getAddr(), getId(), getProductCode());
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
				// A successful adjust also marks the lamp as on.
				setSwitchStatus(SwitchStatus.ON);
				TempAdjustingLED.this.setBrightness(fbrightness);
				TempAdjustingLED.this.setColorTemperature(fcolorTemperature);
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * 设置LED调温灯的亮度.<br>
	 *
	 * @param brightness 值范围{@code [1~255]}，所以值应该在这个范围之内
	 * @param callback
	 */
	public void setBrightness(int brightness, StatusCallback callback) {
		// Resends the cached color temperature; if nothing has set it yet it is 0, which setColor
		// clamps to 1.
		setColor(brightness, this.colorTemperature, callback);
	}

	/**
	 * 设置LED调温灯的色温值.<br>
	 *
	 * @param colorTemperature 值范围{@code [1~255]}，所以值应该在这个范围之内
	 * @param callback
	 */
	public void setColorTemperature(int colorTemperature, StatusCallback callback) {
		setColor(this.brightness, colorTemperature, callback);
	}

	/**
	 * 添加调色温灯的情景模式.<br>
	 *
	 * @param brightness       值范围{@code [1~255]}<br/>
	 * @param colorTemperature 值范围{@code [1~255]}<br/>
	 * @param callback
	 */
	public void addMode(String name, int brightness, int colorTemperature, StatusCallback callback) {
		// Delegates to the seven-argument addMode, passing 1 for the three leading values and the
		// two given values last.
		addMode(name, 1, 1, 1, brightness, colorTemperature, callback);
	}


	@Override
	public void applyMode(LEDMode ledMode, StatusCallback callback) {
		// Mode values pass through setColor, so they are clamped and sent as an adjust command.
		setColor(ledMode.getBrightness(), ledMode.getColorTemperature(), callback);
	}

	public int[] getColorTemperatureRanage() {
		// Returns {min, max} in kelvin, and the upper bound is 6500 for every product.
		int maxColorTemperature = 6500;
		int productCode = getProductCode();
		// 产品1558的色温下限为2700K，其余为3000K
		int minColorTemperature = productCode == 1558 ? 2700 : 3000;
		return new int[]{minColorTemperature, maxColorTemperature};
	}

	/**
	 * 转换色温值字节值为色温,取值范围
	 *
	 * @param colorTemperature 1-255
	 * @return 色温值，可转换为度k
	 */
	public int convertColorTemperatureByteValueToCCT(int colorTemperature) {
		int[] range = getColorTemperatureRanage();
		int minValue = range[0];
		int maxValue = range[1];
		// Linear map from the byte onto the range, multiplying before dividing so integer division
		// loses little. For example, byte 128 on a 3000–6500 product gives 3000 + 3500*128/255 =
		// 3000 + 1756 = 4756, and 255 gives 6500. The input is not clamped, so 0 returns the
		// minimum.
		int i = minValue + (maxValue - minValue) * colorTemperature / 255;
		return i;
	}

	/**
	 * 将色温值转换成颜色值
	 *
	 * @param kelvins 色温值
	 * @return 返回一个可作于{@link Color}的颜色值，色温不在1000~40000之间时返回0
	 */
	public static int colorTemperature2rgb(int kelvins) {
		// Out-of-range input returns 0, which as an ARGB int is fully transparent black, while
		// every in-range result has alpha 255.
		if (kelvins < 1000 || kelvins > 40000) {
			return 0;
		}
		// Works in hundreds of kelvin, and 66 (6600 K) separates the formulas. Given the guard
		// above, every Math.log argument below is at least 8.
		double temperature = kelvins / 100.0;
		double red, green, blue;

		// Calculate red
		if (temperature < 66) {
			red = 255;
		} else {
			red = temperature - 55;
			red = (351.97690566805693 + 0.114206453784165 * red - 40.25366309332127 * Math.log(red));
			if (red < 0) {
				red = 0;
			}
			if (red > 255) {
				red = 255;
			}
		}

		/*
		 * Calculate green
		 */
		if (temperature < 66) {
			green = temperature - 2;
			green = (-155.25485562709179 - 0.44596950469579133 * green + 104.49216199393888 * Math.log(green));
			if (green < 0) {
				green = 0;
			}
			if (green > 255) {
				green = 255;
			}
		} else {
			green = temperature - 50;
			green = (325.4494125711974 + 0.07943456536662342 * green - 28.0852963507957 * Math.log(green));

			if (green < 0) {
				green = 0;
			}
			if (green > 255) {
				green = 255;
			}
		}

		/*
		 * calculate blue
		 */
		if (temperature >= 66) {
			blue = 255;
		} else if (temperature <= 20) {
			blue = 0;
		} else {
			blue = temperature - 10;
			blue = (-254.76935184120902 + 0.8274096064007395 * blue + 115.67994401066147 * Math.log(blue));

			if (blue < 0) {
				blue = 0;
			}
			if (blue > 255) {
				blue = 255;
			}
		}
		// The casts truncate each channel toward zero; for 6500 K (65) the result is red 255,
		// green 249, blue 254.
		return Color.argb(255, (int) red, (int) green, (int) blue);
	}
}
