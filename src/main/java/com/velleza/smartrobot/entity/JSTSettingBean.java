package com.velleza.smartrobot.entity;

/**
 * 设置项：模式及其取值
 */
public class JSTSettingBean {
	public String model;// 模式，如 "health"
	public int value;// 取值

	public JSTSettingBean(String model, int value) {
		this.model = model;
		this.value = value;
	}
}
