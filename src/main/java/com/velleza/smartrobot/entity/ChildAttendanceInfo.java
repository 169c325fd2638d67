package com.velleza.smartrobot.entity;

import java.util.Date;
import java.util.List;

/**
 * 学生考勤信息（KaoqinStudentInfo 的返回）：学生资料及其打卡记录
 */
public class ChildAttendanceInfo {
	private String _id;// 学生id（头像按它取）
	private String UserName;// 学生姓名
	private String UserId;// 学号
	private String Department;// 园区
	private String Group;// 班级
	private List<Record> Records;// 打卡记录

	public String get_id() {
		return _id;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserId() {
		return UserId;
	}

	public String getDepartment() {
		return Department;
	}

	public String getGroup() {
		return Group;
	}

	public List<Record> getRecords() {
		return Records;
	}

	/**
	 * 一次打卡记录：打卡时间及体温
	 */
	public static class Record {
		private Date DDate;// 打卡时间
		private String Temperature;// 体温

		public Date getDDate() {
			return DDate;
		}

		public String getTemperature() {
			return Temperature;
		}
	}
}
