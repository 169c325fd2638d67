package com.velleza.smartrobot.entity;

/**
 * 设备在云端保存的扩展数据（按 键 保存的一段内容）
 */
public class Device_extend {
	public String Serialnumber;// 设备序列号
	public String Key;// 数据的键
	public String Conntext;// 数据内容

	/**
	 * 在查询结果中查找指定设备、指定键的扩展数据，没有时返回null
	 * （结果里未带序列号或键的条目视为与查询条件相符）
	 */
	public static Device_extend findDevice_extend(Device_extend[] list, String serialnumber, String key) {
		if (list == null) {
			return null;
		}
		for (Device_extend item : list) {
			if (item == null) {
				continue;
			}
			boolean sameDevice = item.Serialnumber == null || item.Serialnumber.equals(serialnumber);
			boolean sameKey = item.Key == null || item.Key.equals(key);
			if (sameDevice && sameKey) {
				return item;
			}
		}
		return null;
	}
}
