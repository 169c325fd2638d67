/*
 * Enumerates the robot protocol commands, each with a fixed numeric id, and hands out request
 * indexes from one counter shared by every constant. nextIndex records which Api claimed an index,
 * so a later reply can be matched through getApiByIndex. All access to the counter and its map is
 * guarded by the Api.class lock. A parcel carries only the id, which is turned back into a
 * constant by linear search.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Iot | API 定义,每个枚举值对应一个协议ID.
 */
public enum Api implements Parcelable {
	/** 测试ID */
	Test(65535),
	/** 用于保持连接的心跳包 */
	HeartPackage(0x01),
	/** 通用的透传传输数据 */
	UnvarnishedTransmissionData(0x02),
	/** 发送动作组文件 */
	SendActonGroupFile(0x05),
	/** 通过名称执行动作组 */
	ExcuteActionGroupByName(0x09),
	/** 远程下载(控制Robot下载指定URI的文件资源) */
	RemoteDownload(0x11),
	/** 获取动作组列表 */
	GetActionGroupList(0x12),
	/** 执行动作 */
	ExecuteMandiAction(0x14),
	/** 网络学习资源(用于播放远程音/视频文件或网络流资源) */
	PlayEducationResource(0x15),
	/** 执行网络动作 */
	ExecuteNetworkAction(0x16),
	/** 执行机器人自检 */
	ExecuteRobotCheckSelf(0x17),
	/** 机器人对话功能 */
	RobotChat(0x18),
	/** 获取机器人状态 */
	GetKfcRobotStates(0x19),
	/** 设置机器人状态 */
	SetKfcRobotState(0x20),
	/** 设置自定义问题及其预设置的答案 */
	SetCustomQuestionWithAnswer(0x21),
	/** 获取自定义问题及其预设置的答案列表 */
	GetCustomQuestionWithAnswers(0x22),
	/** 清除家长密码 */
	ClearParentPassword(0x23);

	/**
	 * 缓存动作索引的上限值<br/>
	 */
	private static final int MaxValue = 65536;

	/**
	 * 记录最近分配的索引及索引对应的Api.
	 */
	private static class ApiIndex {
		public int lastIndex = 0;
		public SparseArray<Api> apisByIndex = new SparseArray<Api>(30);
	}

	private int apiId;
	private final static ApiIndex mApiIndex = new ApiIndex();

	private Api(int apiId) {
		this.apiId = apiId;
	}

	public int nextIndex() {
		synchronized (Api.class) {
			// Wraparound: a counter already at 65536 is reset to 0, so the increment below yields
			// 1, and issued values run from 1 to 65536.
			if (mApiIndex.lastIndex == MaxValue) {
				mApiIndex.lastIndex = 0;
			}
			//仅在非调试模式下才递增
			if (!IotConfig.verbose) {
				// With verbose set the counter never moves, so every call returns the same index
				// and replaces the earlier map entry for it.
				mApiIndex.lastIndex++;
			}

			mApiIndex.apisByIndex.put(mApiIndex.lastIndex, this);

			return mApiIndex.lastIndex;
		}
	}

	public int getIndex() {
		synchronized (Api.class) {
			return mApiIndex.lastIndex;
		}
	}
	
	
	/**
	 * 重新设置当前索引
	 */
	public void setIndex(int index) {
		synchronized (Api.class) {
			mApiIndex.lastIndex = index;
		}
	}

	public int getApiId() {
		return apiId;
	}

	/**
	 * Static synchronized locks Api.class, the same monitor as the blocks above. Pass isRemoved
	 * true to consume the entry; an unknown index returns null.
	 */
	public synchronized static Api getApiByIndex(int index, boolean isRemoved) {
		Api key = mApiIndex.apisByIndex.get(index, null);
		if(isRemoved){
			mApiIndex.apisByIndex.remove(index);
		}
		return key;
	}

	public static Api getApiById(int id) {
		for (Api a : Api.values()) {
			if (id == a.apiId) {
				return a;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the protocol id is written; the creator maps it back through getApiById, which
		// returns null for an id no constant carries.
		dest.writeInt(this.apiId);
	}

	public static final Parcelable.Creator<Api> CREATOR = new Parcelable.Creator<Api>() {

		@Override
		public Api createFromParcel(Parcel source) {
			return readApi(source);
		}

		@Override
		public Api[] newArray(int size) {
			return newApiArray(size);
		}
		
		public Api readApi(Parcel source){
			return getApiById(source.readInt());
		}

		public Api[] newApiArray(int size) {
			return new Api[size];
		}
	};
}
