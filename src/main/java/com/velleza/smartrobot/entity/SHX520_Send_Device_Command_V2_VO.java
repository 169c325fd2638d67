package com.velleza.smartrobot.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 发给设备的命令（SHX520_Send_Device_Command_V2），同时把一段数据按 Cache_Desc 保存在云端
 */
public class SHX520_Send_Device_Command_V2_VO {
	private String Serialnumber;// 设备序列号
	private String Command;// 命令
	private JsonElement Data;// 命令数据（字节数组）
	private String Cache_Desc;// 云端保存数据的键
	private String Cache_DataSre;// 云端保存的数据

	public void setSerialnumber(String serialnumber) {
		Serialnumber = serialnumber;
	}

	public void setCommand(String command) {
		Command = command;
	}

	/**
	 * @param data 命令数据的 JSON 文本（如字节数组 "[1,2,3]"）
	 */
	public void setData(String data) {
		Data = data == null ? null : new JsonParser().parse(data);
	}

	public void setCache_Desc(String cache_Desc) {
		Cache_Desc = cache_Desc;
	}

	public void setCache_DataSre(String cache_DataSre) {
		Cache_DataSre = cache_DataSre;
	}
}
