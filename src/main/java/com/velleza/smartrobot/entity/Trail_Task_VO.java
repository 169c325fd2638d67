package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * 巡逻点的附加任务列表
 */
public class Trail_Task_VO {
	public List<TrailVO> task_list;// 任务（类型及内容）
}
