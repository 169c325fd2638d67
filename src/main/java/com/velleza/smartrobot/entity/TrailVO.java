package com.velleza.smartrobot.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 巡逻点：地点名称、到达后执行的任务（类型及内容）和到达前的任务
 */
public class TrailVO implements Serializable {
	public String name = "";// 地点名称
	public String action_type = "";// 任务类型
	public String content = "";// 任务内容
	public String task_before = "";// 到达前的任务："转头方向*内容"，如 "head_left*你好"

	/**
	 * 解析到达前的任务，没有时返回null
	 */
	public Trail_Task_VO getTrailTaskVO() {
		if (task_before == null || task_before.isEmpty()) {
			return null;
		}
		int separator = task_before.indexOf('*');
		TrailVO task = new TrailVO();
		task.action_type = separator < 0 ? task_before : task_before.substring(0, separator);
		task.content = separator < 0 ? "" : task_before.substring(separator + 1);
		Trail_Task_VO taskVO = new Trail_Task_VO();
		taskVO.task_list = new ArrayList<TrailVO>();
		taskVO.task_list.add(task);
		return taskVO;
	}

	@Override
	public String toString() {
		return "TrailVO{" +
				"name='" + name + '\'' +
				", action_type='" + action_type + '\'' +
				", content='" + content + '\'' +
				", task_before='" + task_before + '\'' +
				'}';
	}
}
