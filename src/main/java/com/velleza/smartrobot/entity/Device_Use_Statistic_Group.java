package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * 设备使用时长统计（排行榜）
 */
public class Device_Use_Statistic_Group {
	private List<GroupListBean> GroupList;

	public List<GroupListBean> getGroupList() {
		return GroupList;
	}

	public static class GroupListBean {
		private List<DeviceUseStatisticBean> Device_Use_Statistic;

		public List<DeviceUseStatisticBean> getDevice_Use_Statistic() {
			return Device_Use_Statistic;
		}

		/**
		 * 一台设备的使用统计
		 */
		public static class DeviceUseStatisticBean {
			private int Index;// 排名
			private String Serialnumber;// 设备序列号
			private String UseAllTime_Str;// 总使用时长（秒）

			public int getIndex() {
				return Index;
			}

			public String getSerialnumber() {
				return Serialnumber;
			}

			public String getUseAllTime_Str() {
				return UseAllTime_Str;
			}
		}
	}
}
