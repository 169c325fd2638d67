package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 动作库中的动作
 */
public class RobotActionInfo implements Parcelable, Serializable {
	public String _id;// 动作id
	public String Name;// 动作名称
	public String Img_url;// 图片地址
	public int DownCount;// 下载次数
	public int FabulousCount;// 点赞数

	public RobotActionInfo() {
		super();
	}

	protected RobotActionInfo(Parcel in) {
		this._id = in.readString();
		this.Name = in.readString();
		this.Img_url = in.readString();
		this.DownCount = in.readInt();
		this.FabulousCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.Name);
		dest.writeString(this.Img_url);
		dest.writeInt(this.DownCount);
		dest.writeInt(this.FabulousCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RobotActionInfo> CREATOR = new Creator<RobotActionInfo>() {

		@Override
		public RobotActionInfo createFromParcel(Parcel in) {
			return new RobotActionInfo(in);
		}

		@Override
		public RobotActionInfo[] newArray(int size) {
			return new RobotActionInfo[size];
		}
	};
}
