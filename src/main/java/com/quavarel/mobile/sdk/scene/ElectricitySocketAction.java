/*
 * Represents an on/off scene action for an electricity socket by setting the command to "open" or
 * "close". The default command is "open" and the default command type is "general". The
 * description is picked from localized strings according to that command.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.ElectricitySocket;

/**
 * 开关的行为（开与关）。
 */
public class ElectricitySocketAction extends DevAction {
	private static final long serialVersionUID = 1L;
	protected ElectricitySocketAction(String deviceId, DeviceType deviceType,
			String cmd, String cmdContent, String cmdType, String description,
			int execTime, int execIndex) {
		super(deviceId, deviceType, cmd, cmdContent, cmdType, description, execTime,
				execIndex);
	}
	
	/**
	 * 根据开关创建开关的行为。
	 * @param electricitySocket 开关
	 */
	public ElectricitySocketAction(ElectricitySocket electricitySocket){
		super(electricitySocket);
	}

	/**
	 * 设置为开启行为。
	 */
	public void setOpenAction(){
		// Only the command changes; the command content is left as it was.
		setCmd("open");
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
	}

	/**
	 * 判断行为是否为关闭行为。
	 * @return true：为关闭行为，false：非关闭行为。
	 */
	public boolean isCloseAction(){
	    return getCmd().equals("close");
	}
	
	/** 获取该行为的说明。*/
	@Override
	public String getDescription() {
		// Only "open" reads as open; any other command string is described with the close text.
		return isOpenAction() ? ResourceHelper.getString2(R.string.cy_open) : ResourceHelper.getString2(R.string.cy_close);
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
