/*
 * A plain holder for a temporary password with its remaining minutes and remaining use count. The
 * fields have package access, so code in this package can read or write them directly.
 */
package com.quavarel.mobile.sdk.security;

/**
 * 临时密码管理模块
 */
public class LockTempPwd {

	//剩余可用时间
	int leftMinutes;	
	//可用次数
	int  leftCount;
	//密码
	String password;
	public int getLeftMinutes() {
		return leftMinutes;
	}
	public void setLeftMinutes(int leftMinutes) {
		this.leftMinutes = leftMinutes;
	}
	public int getLeftCount() {
		return leftCount;
	}
	public void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
}
