package com.velleza.smartrobot.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 设备的日常提醒列表
 */
public class SHX520Alarmclock {
	private String _id;// 设备序列号
	private List<SHX520AlarmClockEntity> SHX520AlarmClockEntity;// 提醒列表

	public void set_id(String _id) {
		this._id = _id;
	}

	public List<SHX520AlarmClockEntity> getSHX520AlarmClockEntity() {
		return SHX520AlarmClockEntity;
	}

	public void setSHX520AlarmClockEntity(List<SHX520AlarmClockEntity> entities) {
		this.SHX520AlarmClockEntity = entities;
	}

	/**
	 * 一条日常提醒：时、分、开关及提醒内容
	 */
	public static class SHX520AlarmClockEntity implements Serializable {
		private int Mode = 1;// 0 关闭，1 开启
		private int H;// 时
		private int S;// 分
		private String Remork;// 提醒内容

		/**
		 * 是否为有效的提醒（提醒内容不能为空；提醒列表为空时会提交一条内容为空的占位项）
		 */
		public boolean isUseable() {
			return !TextUtils.isEmpty(Remork);
		}

		public int getMode() {
			return Mode;
		}

		public void setMode(int mode) {
			Mode = mode;
		}

		public int getH() {
			return H;
		}

		public void setH(int h) {
			H = h;
		}

		public int getS() {
			return S;
		}

		public void setS(int s) {
			S = s;
		}

		public String getRemork() {
			return Remork;
		}

		public void setRemork(String remork) {
			Remork = remork;
		}
	}
}
