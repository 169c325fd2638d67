package com.velleza.smartrobot.entity;

/**
 * 通用命令（TongYong_Cmd）：用户、设备、命令及数据
 */
public class TongYong_VO {
	public String Userid;// 用户编号
	public String Serialnumber;// 设备序列号
	public String Command;// 命令
	public String Data;// 数据
}
