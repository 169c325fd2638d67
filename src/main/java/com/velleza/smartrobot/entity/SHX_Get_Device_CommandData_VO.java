package com.velleza.smartrobot.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询设备在云端保存的数据（SHX_Get_Device_CommandData）：序列号及要取的键
 */
public class SHX_Get_Device_CommandData_VO {
	public String Serialnumber;// 设备序列号
	public List<String> keylist = new ArrayList<String>();// 数据的键
}
