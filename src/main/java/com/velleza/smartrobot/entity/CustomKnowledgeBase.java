package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义知识库条目：一组问法及其回答
 */
public class CustomKnowledgeBase implements Parcelable {
	public String _id;// 条目id
	public String[] questions;// 问题（多种问法）
	public String[] replies;// 回答

	public CustomKnowledgeBase() {
		super();
	}

	protected CustomKnowledgeBase(Parcel in) {
		this._id = in.readString();
		this.questions = in.createStringArray();
		this.replies = in.createStringArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeStringArray(this.questions);
		dest.writeStringArray(this.replies);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CustomKnowledgeBase> CREATOR = new Creator<CustomKnowledgeBase>() {

		@Override
		public CustomKnowledgeBase createFromParcel(Parcel in) {
			return new CustomKnowledgeBase(in);
		}

		@Override
		public CustomKnowledgeBase[] newArray(int size) {
			return new CustomKnowledgeBase[size];
		}
	};
}
