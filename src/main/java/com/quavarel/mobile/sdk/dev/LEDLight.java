package com.quavarel.mobile.sdk.dev;

import android.util.Log;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This abstract class represents all LED devices including white led, color led,
 * temperature-adjusting led, dimming led.
 * {@link WhiteLED};
 * {@link ColorLED};
 * {@link TempAdjustingLED};
 * {@link DimmingLED};
 */
public abstract class LEDLight extends DumbDevice { 
	
	private static final long serialVersionUID = 1L;
	private List<LEDMode> ledModeList = new ArrayList<LEDMode>();
	
	public LEDLight() {
		super();
	}

	/**
	 * Sets the list of LED modes
	 * @param modeList list of customized LED mode
	 */
	public void setLEDModeList(List<LEDMode> modeList) {
		synchronized (ledModeList) {
			ledModeList.clear();
			if (modeList != null && !modeList.isEmpty()) {
				ledModeList.addAll(modeList);
			}
		}
	}

	/**
	 * Gets the list of LED modes to which this LEDLight device supports
	 * @return List of LEDMode
	 */
	public List<LEDMode> getLEDModeList() {
		synchronized (ledModeList) {
			return new ArrayList<LEDMode>(ledModeList);
		}
	}
	
	/**
	 * Gets the list of default LED modes to which this LEDLight device supports
	 * @return List of LEDMode
	 */
	public List<LEDMode> getDefaultLEDModeList() {
		synchronized (ledModeList) {
			List<LEDMode> defaultLEDModeList = new ArrayList<LEDMode>();
			for (LEDMode ledMode : ledModeList) {
				if (ledMode.isDefault()) {
					defaultLEDModeList.add(ledMode);
				}
			}
			return defaultLEDModeList;
		}
	}
	
	/**
	 * Gets the list of custom LED modes to which this LEDLight device supports
	 * @return List of LEDMode
	 */
	public List<LEDMode> getCustomLEDModeList() {
		synchronized (ledModeList) {
			List<LEDMode> customLEDModeList = new ArrayList<LEDMode>();
			for (LEDMode ledMode : ledModeList) {
				if (!ledMode.isDefault()) {
					customLEDModeList.add(ledMode);
				}
			}
			return customLEDModeList;
		}
	}
	
	private void addLEDMode(LEDMode ledMode) {
		synchronized (ledModeList) {
			ledModeList.add(ledMode);
		}
	}
	
	private void delLEDMode(LEDMode ledMode) {
		synchronized (ledModeList) {
			for (LEDMode tmpLEDMode : ledModeList) {
				if (!tmpLEDMode.isDefault()
						&& tmpLEDMode.getName().equals(ledMode.getName())
						&& tmpLEDMode.getRed() == ledMode.getRed() 
						&& tmpLEDMode.getGreen() == ledMode.getGreen() 
						&& tmpLEDMode.getBlue() == ledMode.getBlue() 
						&& tmpLEDMode.getBrightness() == ledMode.getBrightness() 
						&& tmpLEDMode.getColorTemperature() == ledMode.getColorTemperature()) {
					ledModeList.remove(tmpLEDMode);
					break;
				}
			}
		}
	}
	
	/**
	 * Loads LED modes of this LED light from the cloud
	 * @param	cb:	the DataCallback
	 */
	public void loadLEDModes(final DataCallback<List<LEDMode>> cb) {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				if (cb != null) {
					cb.onStart();
				}
				
				// 注意，返回的是结果不单指成功，而是要解读。BizResponse 代表了errcode 和 data
				HttpResult<List<LEDMode>> r = LEDModeBiz.queryLEDLightModes(getId());
				
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.code,r.message);
					}
					return;
				}
				
				
				// 交互后台请求成功，保存LED模式
				setLEDModeList(r.data);
								
				if (cb != null) {
					cb.onSuccess(r.data); // 注意数据都已保存，此时只要回调相应数据
				}
			}
		});
	}

	/**
	 * Adds an LED mode to this LED light
	 * @param name mode name
	 * @param red red color ratio
	 * @param green green color ratio
	 * @param blue blue color ratio
	 * @param brightness brightness
	 * @param colorTemperature color temperature
	 * @param	cb:	the StatusCallback
	 */
	public void addMode(String name, int red, int green, int blue, int brightness, int colorTemperature,
			final StatusCallback cb) {
		red = Checks.clamp(red, 1, 255);
		green = Checks.clamp(green, 1, 255);
		blue = Checks.clamp(blue, 1, 255);
		brightness = Checks.clamp(brightness, 1, 255);
		colorTemperature = Checks.clamp(colorTemperature, 1, 255);
		final int devId = Integer.parseInt(getId());
		final LEDMode ledMode = new LEDMode();
		ledMode.setName(name);
		ledMode.setRed(red);
		ledMode.setGreen(green);
		ledMode.setBlue(blue);
		ledMode.setBrightness(brightness);
		ledMode.setColorTemperature(colorTemperature);
		ledMode.setDefault(false);
		
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				if (cb != null) {
					cb.onStart();
				}
				
				// 注意，返回的是结果不单指成功，而是要解读。BizResponse 代表了errcode 和 data
				HttpResult r = LEDModeBiz.addLEDLightMode(devId, ledMode);
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.code,r.message);
					}
					return;
				}
				// 重新加载模式列表, 新模式带上后台分配的id(删除时要用)
				HttpResult<List<LEDMode>> modes = LEDModeBiz.queryLEDLightModes(getId());
				if (modes.isSuccess()) {
					setLEDModeList(modes.data);
				} else {
					addLEDMode(ledMode);
				}
								
				if (cb != null) {
					cb.onSuccess(); // 注意数据都已保存，此时只要回调相应数据
				}
			}
		});
	}
	
	/**
	 * Deletes the specified LED mode from this LEDLight
	 * @param ledMode spefified LED mode
	 * @param	cb:	the StatusCallback
	 */
	public void deleteMode(final LEDMode ledMode, final StatusCallback cb) {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				// LEDMode.dev_id 对应 getId()
				// LEDMode.id 对应 ledMode.getId()
				if (cb != null) {
					cb.onStart();
				}
				if (ledMode.isDefault()) {
					if (cb != null) {
						cb.onError(116,
								ResourceHelper.getString2(R.string.cy_cannot_del_default_led_mode));
					}
					return;
				}
				
				// 注意，返回的是结果不单指成功，而是要解读。BizResponse 代表了errcode 和 data
				HttpResult r = LEDModeBiz.delLEDLightMode(getId(), ledMode.getId());
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.code,r.message);
					}
					return;
				}
				delLEDMode(ledMode);
				
								
				if (cb != null) {
					cb.onFinish(); // 注意数据都已保存，此时只要回调相应数据
				}
				
			}
		});
	}

	/**
	 * Applies LED mode to this device
	 * @param ledMode the LEDMode
	 * @param	cb:	the StatusCallback
	 */
	public abstract void applyMode(LEDMode ledMode, StatusCallback cb);

	/**
	 * Set led device status
	 */
	public abstract void setLedStatus(JSONObject jsonObject) throws JSONException;
	
	/**
	 * 专门解LED模式用的
	 */
	public static List<LEDMode> parseLedModeJsonArray(JSONArray ledlist) {
		List<LEDMode> ledModes = new ArrayList<LEDMode>();
		if (ledlist != null) {
			int len = ledlist.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jsonObject = ledlist.getJSONObject(i);
					String devId = jsonObject.getString("dev_id");
					String ledName = jsonObject.getString("led_name");
					JSONObject pattern = new JSONObject(jsonObject.getString("led_pattern"));
					LEDMode ledMode = new LEDMode();
					ledMode.dev_id = devId; // 设备的ID放入
					ledMode.setName(ledName);
					ledMode.setBlue(pattern.getInt("b"));
					ledMode.setRed(pattern.getInt("r"));
					ledMode.setGreen(pattern.getInt("g"));
					ledMode.setBrightness(pattern.getInt("w"));
					ledMode.setColorTemperature(pattern.getInt("ww"));
					
					ledModes.add(ledMode);
				} catch (Exception e) {
					Log.e("LEDLight", "parseLedModeJsonArray() " + e);
				}
			}
		}
		return ledModes;
	}
}
