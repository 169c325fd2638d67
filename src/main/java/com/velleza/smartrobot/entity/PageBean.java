package com.velleza.smartrobot.entity;

/**
 * 分页列表中的一项：类型（10 动作，20 动作组）及数据
 */
public class PageBean {
	public int type;// 类型
	public Object data;// 数据

	public PageBean(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
