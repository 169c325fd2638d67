package com.velleza.smartrobot.entity;

/**
 * 机器人设备信息
 */
public class Device {
	public String SerialNumber;// 设备序列号
	public String DeviceName;// 设备名称
	public int DeviceTypeID;// 设备类型（见 VellezaConfig.SupportDeivceType）
	public SHX520DeviceConfig SHX520Device_Config;// 设备配置
	public Location LastLocation;// 最后上报的位置及在线状态

	public int getDeviceTypeID() {
		return DeviceTypeID;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	/**
	 * 设备配置
	 */
	public static class SHX520DeviceConfig {
		public int IM_Type;// 视频通话平台：0 云之讯，1 其它

		public int getIM_Type() {
			return IM_Type;
		}
	}

	/**
	 * 设备最后上报的位置
	 */
	public static class Location {
		public boolean IsOnline;// 是否在线
	}
}
