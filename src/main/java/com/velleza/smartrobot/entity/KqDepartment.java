package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 考勤的部门（园区）/班级树节点：id、名称及下级
 */
public class KqDepartment implements Parcelable {
	public int id;// 节点id，-1 表示无效
	public String text;// 名称
	public List<KqDepartment> children;// 下级（班级），没有时为null

	public KqDepartment(int id, String text, List<KqDepartment> children) {
		this.id = id;
		this.text = text;
		this.children = children;
	}

	protected KqDepartment(Parcel in) {
		this.id = in.readInt();
		this.text = in.readString();
		this.children = in.createTypedArrayList(CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.text);
		dest.writeTypedList(this.children);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<KqDepartment> CREATOR = new Creator<KqDepartment>() {

		@Override
		public KqDepartment createFromParcel(Parcel in) {
			return new KqDepartment(in);
		}

		@Override
		public KqDepartment[] newArray(int size) {
			return new KqDepartment[size];
		}
	};
}
