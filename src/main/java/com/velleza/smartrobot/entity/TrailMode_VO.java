package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * 巡逻模式：全部巡逻路线
 */
public class TrailMode_VO {
	public List<TrailListVO> taskList;// 巡逻路线
}
