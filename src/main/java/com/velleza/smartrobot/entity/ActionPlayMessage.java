/*
 * Carries a chosen position and a type code, which start at -1 and 10 until set.
 */
package com.velleza.smartrobot.entity;

/**
 * 动作播放消息
 */

public class ActionPlayMessage {
	public int position = -1;// 选择的位置
	public int type = 10;// 类型

	@Override
	public String toString() {
		return "ActionPlayMessage{" +
				"position=" + position +
				", type=" + type +
				'}';
	}
}
