/*
 * Base for LED light actions that adds an "adjust" command, meaning apply an LED mode, alongside
 * open and close. Each subclass decides in setApplyLEDModeAction how a mode is written into the
 * command and content.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.Device;

public abstract class LedLightAction extends DevAction {
	public LedLightAction(String deviceId, DeviceType deviceType, String cmd,
			String cmdContent, String cmdType, String description,
			int execTime, int execIndex) {
		super(deviceId, deviceType, cmd, cmdContent, cmdType, description, execTime,
				execIndex);
	}
	
	/**
	 * 根据电灯创建开关行为。
	 * @param led 电灯
	 */
	public LedLightAction(Device led){
		super(led);
	}
	
	/**
	 * 设置为开启行为。
	 */
	public void setOpenAction(){
		setCmd("open");
		// Clearing the content drops any value left by an earlier adjust, so the open command
		// carries nothing stale.
		setCmdContent("");
	}
	
	/**
	 * 判断行为是否为开启行为。
	 * @return true：为开启行为，false：非开启行为。
	 */
	public boolean isOpenAction(){
	    return getCmd().equals("open");
	}
	
	/**
	 * 设置为关闭行为。
	 */
	public void setCloseAction(){
		setCmd("close");
		setCmdContent("");
	}

	/**
	 * 判断行为是否为关闭行为。
	 * @return true：为关闭行为，false：非关闭行为。
	 */
	public boolean isCloseAction(){
	    return getCmd().equals("close");
	}
	
	public boolean isApplyLEDModeAction(){
		return getCmd().equals("adjust");
	}
	
	/**
	 * 设置为应用LED模式行为。
	 */
	public abstract void setApplyLEDModeAction(LEDMode ledMode);
}
