/*
 * Represents a scene action for a dimmable light as a command plus content: "open" and "close"
 * switch it, and "adjust" applies one of the light's default LED modes by storing that mode's
 * brightness. getApplyLEDMode maps the stored brightness back to a mode by looking up the live
 * device in DeviceDataCenter. getDescription uses that mode's name to build the localized text.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DimmingLED;

/**
 * 调光灯的行为。
 */
public class DimmingLEDAction extends LedLightAction {
	private static final long serialVersionUID = 1L;
	protected DimmingLEDAction(String deviceId, DeviceType deviceType,
			String cmd, String cmdContent, String cmdType, String description,
			int execTime, int execIndex) {
		super(deviceId, deviceType, cmd, cmdContent, cmdType, description, execTime,
				execIndex);
	}
	
	/**
	 * 根据调光灯创建调光灯的行为。
	 * @param dimmingLED 调光灯
	 */
	public DimmingLEDAction(DimmingLED dimmingLED){
		super(dimmingLED);
	}

	@Override
	public void setApplyLEDModeAction(LEDMode ledMode) {
		// Only default modes are accepted because getApplyLEDMode matches the stored brightness
		// only against the device's default mode list.
		if(!ledMode.isDefault()){
			throw new IllegalArgumentException("LED mode must be default. Pls call isDefault() and check it.");
		}
		// 亮度
		setCmd("adjust");
		setCmdContent(String.valueOf(ledMode.getBrightness()));
	}
    
    public LEDMode getApplyLEDMode(){
    	if(!isApplyLEDModeAction()) return null;
    	
		// The content must be a single value with no comma. For example, content "60" matches the
		// default mode whose brightness is 60, while "60,1" or a device missing from
		// DeviceDataCenter yields null.
		String[] params = getCmdContent().split(",");
		if(params != null && params.length == 1){
			Device device = DeviceDataCenter.getDeviceById(getDeviceId());
			if(device != null && device instanceof DimmingLED){
				DimmingLED led = (DimmingLED)device;
				for (LEDMode ledMode : led.getDefaultLEDModeList()) {
					if(params[0].equals(String.valueOf(ledMode.getBrightness()))){
						return ledMode;
					}
				}
			}
		}
    	
    	return null;
    }
	
	/** 获取该行为的说明。*/
	@Override
	public String getDescription() {
		String desc = "";
		String cmd = getCmd();
		if(cmd.equals("open")){
			desc = ResourceHelper.getString2(R.string.cy_open);
		}else if(cmd.equals("close")){
			desc = ResourceHelper.getString2(R.string.cy_close);
		}
		else if(cmd.equals("adjust")){
	 		// When no mode resolves, the name is left out and only the apply and mode strings
	 		// remain.
	 		desc += ResourceHelper.getString2(R.string.cy_apply);
	 		LEDMode mode = getApplyLEDMode();
	 		if(mode != null){
	 			desc += mode.getName();
	 		}
			desc += ResourceHelper.getString2(R.string.cy_mode);
		}
		
		return desc;
	}

	@Override
	public String getDefaultCmd() {
		return "open";
	}

	@Override
	public String getDefaultCmdContent() {
		return "";
	}
	@Override
	public String getDefaultCmdType() {
		return "general";
	}
}
