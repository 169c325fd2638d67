package com.velleza.smartrobot.entity;

import java.io.Serializable;

import cc.velleza.smarthome.utils.InfraredTools;

/**
 * 机器人学习过的红外遥控设备（电视、空调等）
 */
public class InfraredDevice implements Serializable {
	private String name;// 设备名称
	private int index;// 同类设备中的编号
	private InfraredTools.InfraredDeviceType infraredType;// 设备类型

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public InfraredTools.InfraredDeviceType getInfraredType() {
		return infraredType;
	}
}
