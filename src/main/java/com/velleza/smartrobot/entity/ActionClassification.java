/*
 * Groups a list of robot action entries under a name, with a type-name flag, an icon id and an
 * icon URL, and carries the group across Android Parcels or Java serialization. The Parcel
 * constructor and writeToParcel handle the same five fields in the same order. The nested action
 * list is rebuilt through RobotActionInfo's own CREATOR. A field added to one side must be added
 * to the other at the same position.
 */
package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 动作分类
 */
public class ActionClassification implements Parcelable, Serializable {
	public String Name;
	public boolean IsTypeName;
	public String icon_id;
	public String icon_url;
	public List<RobotActionInfo> Data;

	public ActionClassification() {
		super();
	}

	protected ActionClassification(Parcel in) {
		this.Name = in.readString();
		// The flag travels as one byte: writeToParcel stores 1 or 0, and any nonzero byte reads
		// back as true.
		this.IsTypeName = in.readByte() != 0;
		this.icon_id = in.readString();
		this.icon_url = in.readString();
		this.Data = in.createTypedArrayList(RobotActionInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Name);
		dest.writeByte((byte) (this.IsTypeName ? 1 : 0));
		dest.writeString(this.icon_id);
		dest.writeString(this.icon_url);
		dest.writeTypedList(this.Data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public boolean isTypeName() {
		return IsTypeName;
	}

	public void setTypeName(boolean typeName) {
		IsTypeName = typeName;
	}

	public String getIcon_id() {
		return icon_id;
	}

	public void setIcon_id(String icon_id) {
		this.icon_id = icon_id;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public List<RobotActionInfo> getData() {
		return Data;
	}

	public void setData(List<RobotActionInfo> data) {
		Data = data;
	}

	/**
	 * Android finds this field by name to rebuild instances; both entry points forward to the
	 * helpers below, which call the protected Parcel constructor or allocate an empty array.
	 */
	public static final Creator<ActionClassification> CREATOR = new Creator<ActionClassification>() {

		@Override
		public ActionClassification createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public ActionClassification[] newArray(int size) {
			return newArrayOfSize(size);
		}

		public ActionClassification readFromParcel(Parcel in) {
			return new ActionClassification(in);
		}

		public ActionClassification[] newArrayOfSize(int size) {
			return new ActionClassification[size];
		}
	};

	@Override
	public String toString() {
		return "ActionClassification{" +
				"Name='" + Name + '\'' +
				", IsTypeName=" + IsTypeName +
				", icon_id='" + icon_id + '\'' +
				", icon_url='" + icon_url + '\'' +
				", Data=" + Data +
				'}';
	}
}
