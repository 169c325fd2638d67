package com.velleza.smartrobot.entity;

/**
 * 用户与设备的绑定关系
 */
public class Device_Bind {
	public String LoginName;// 绑定的用户
	public String Serialnumber;// 设备序列号
	public boolean IsMain;// 是否为主监护人
	public boolean IsEnable;// 是否已授权
	public Device Dev;// 设备信息

	public Device getDev() {
		return Dev;
	}

	public boolean getIsMain() {
		return IsMain;
	}

	public void setIsEnable(boolean isEnable) {
		IsEnable = isEnable;
	}
}
