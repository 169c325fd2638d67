package com.velleza.smartrobot.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条巡逻路线：名称及途经的巡逻点
 */
public class TrailListVO implements Serializable {
	public String trail_name;// 路线名称
	public List<TrailVO> trailVOList = new ArrayList<TrailVO>();// 巡逻点
}
