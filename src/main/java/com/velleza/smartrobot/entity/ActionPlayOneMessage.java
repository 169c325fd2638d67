/*
 * Carries the list of robot actions chosen for execution.
 */
package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * 选择一个执行的消息类
 */

public class ActionPlayOneMessage {
	public List<RobotActionInfo> data;// 需要执行的动作数据
}
