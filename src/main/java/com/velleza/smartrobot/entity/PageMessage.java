package com.velleza.smartrobot.entity;

/**
 * 交给页面刷新的消息：类型（10 动作组，20 动作）及数据
 */
public class PageMessage {
	public int type;// 类型
	public Object data;// 数据

	@Override
	public String toString() {
		return "PageMessage{" +
				"type=" + type +
				", data=" + data +
				'}';
	}
}
