package com.velleza.smartrobot.entity;

/**
 * 巡逻命令（xm_trail_cmd）：用户、设备、命令及巡逻路线
 */
public class XM_TRAIL_CMD {
	public String Userid;// 用户编号
	public String Serialnumber;// 设备序列号
	public String Command;// 命令
	public TrailListVO Data;// 巡逻路线
}
