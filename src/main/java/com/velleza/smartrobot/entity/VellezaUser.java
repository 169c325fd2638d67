package com.velleza.smartrobot.entity;

import com.yzx.im_demo.userdata.UcsClient;

import java.io.Serializable;

/**
 * 登录用户：云端返回的用户资料，加上本地保存的登录账号、密码（已编码）及登录状态
 */
public class VellezaUser implements Serializable {
	// 云端返回的用户资料
	private String LoginName;// 登录名
	private String UserId;// 用户编号（学号/工号）
	private String NickName;// 昵称
	private String Phone;// 手机号码
	private int CountryCode;// 国家/地区代码，0 表示中国大陆
	private String Email;// 邮箱
	private String Sex;// 性别："male"/"female"
	private String Birthday;// 生日
	private String JiGuangId;// 极光推送别名
	private String Dtype;// 用户类型："家长"、"老师"等
	private String Department;// 所在园区（部门）
	private String Group;// 所在班级
	private String ParLoginName;// 所属机构的登录名

	// 本地保存的登录信息
	private String account;// 登录时输入的账号
	private String Pwd;// 编码后的密码（CredentialEncoder）
	private boolean logined;// 是否已登录
	public long lastLoginedTime;// 最近登录时间（毫秒）
	public transient UcsClient mUcsClient;// 云之讯子账号（另存于 CurUcsClientUser）

	public String getLoginName() {
		return LoginName;
	}

	public String getUserId() {
		return UserId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public int getCountryCode() {
		return CountryCode;
	}

	public String getEmail() {
		return Email;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getJiGuangId() {
		return JiGuangId;
	}

	public String getDtype() {
		return Dtype;
	}

	public String getDepartment() {
		return Department;
	}

	public String getGroup() {
		return Group;
	}

	public String getParLoginName() {
		return ParLoginName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public void setLastLoginedTime(long lastLoginedTime) {
		this.lastLoginedTime = lastLoginedTime;
	}
}
