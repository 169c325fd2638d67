package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 早教资源（音频专辑）信息
 */
public class EduResource implements Parcelable {
	public String id;// 资源id
	public String name;// 资源名称
	public String icon;// 图标地址
	public String performer;// 演播者
	public String description;// 简介
	public float price;// 价格，0 表示免费
	public int age_from;// 适用开始年龄
	public int age_to;// 适用结束年龄
	public int chapter_count;// 章节数
	public int has_chapter;// 1 表示有章节
	public List<Chapter> chapters;// 章节列表
	public long catId;// 加载时所在的分类id
	public List<Long> cat_ids;// 资源所属的分类id

	public EduResource() {
		super();
	}

	protected EduResource(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.icon = in.readString();
		this.performer = in.readString();
		this.description = in.readString();
		this.price = in.readFloat();
		this.age_from = in.readInt();
		this.age_to = in.readInt();
		this.chapter_count = in.readInt();
		this.has_chapter = in.readInt();
		this.chapters = in.createTypedArrayList(Chapter.CREATOR);
		this.catId = in.readLong();
		long[] cats = in.createLongArray();
		if (cats != null) {
			this.cat_ids = new ArrayList<>(cats.length);
			for (long cat : cats) {
				this.cat_ids.add(cat);
			}
		}
	}

	/**
	 * 把加载时所在的分类记入资源所属的分类
	 */
	public void initCats() {
		if (cat_ids == null) {
			cat_ids = new ArrayList<>();
		}
		if (catId != 0 && !cat_ids.contains(catId)) {
			cat_ids.add(catId);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeString(this.performer);
		dest.writeString(this.description);
		dest.writeFloat(this.price);
		dest.writeInt(this.age_from);
		dest.writeInt(this.age_to);
		dest.writeInt(this.chapter_count);
		dest.writeInt(this.has_chapter);
		dest.writeTypedList(this.chapters);
		dest.writeLong(this.catId);
		long[] cats = null;
		if (this.cat_ids != null) {
			cats = new long[this.cat_ids.size()];
			for (int i = 0; i < cats.length; i++) {
				cats[i] = this.cat_ids.get(i);
			}
		}
		dest.writeLongArray(cats);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EduResource> CREATOR = new Creator<EduResource>() {

		@Override
		public EduResource createFromParcel(Parcel in) {
			return new EduResource(in);
		}

		@Override
		public EduResource[] newArray(int size) {
			return new EduResource[size];
		}
	};
}
