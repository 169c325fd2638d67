/*
 * Describes one chapter of a resource, with ids, timing, file size, icon, play URL, checksum,
 * order number, free flag and lyrics, and moves it between Android components as a Parcel. The
 * Parcel constructor and writeToParcel handle all twelve fields in the same order and with the
 * same widths. A field added, removed or retyped on one side must change on the other, or every
 * later value is misread.
 */
package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 篇章信息
 */

public class Chapter implements Parcelable {
	/**
	 * Defaults to 1 only with the no-argument constructor; the full constructor and Parcel reads
	 * replace it.
	 */
	public int ResourceType = 1;// 资源类型
	public String name;// 章节名称
	public String chapter_id;// 篇章id
	public int duration;// 时长
	public long filesize;// 文件大小
	public String EResId;// 篇章所属的资源id
	public String icon;// 篇章图标
	public String play_url;// 播放地址
	public String md5;// md5
	public int order_no;// 序列号
	public int free;// 免费标识
	public String lyrics;// 歌词

	public Chapter() {
		super();
	}

	/**
	 * Copies each argument into its field as given, with no checks on ids, sizes or durations.
	 */
	public Chapter(int resourceType, String name, String chapter_id,
			int duration, long filesize, String eResId, String icon,
			String play_url, String md5, int order_no, int free, String lyrics) {
		super();
		ResourceType = resourceType;
		this.name = name;
		this.chapter_id = chapter_id;
		this.duration = duration;
		this.filesize = filesize;
		EResId = eResId;
		this.icon = icon;
		this.play_url = play_url;
		this.md5 = md5;
		this.order_no = order_no;
		this.free = free;
		this.lyrics = lyrics;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	protected Chapter(Parcel in) {
		ResourceType = in.readInt();
		name = in.readString();
		chapter_id = in.readString();
		duration = in.readInt();
		// Read and written as a long; switching either side to an int would shift the bytes of
		// every field after it.
		filesize = in.readLong();
		EResId = in.readString();
		icon = in.readString();
		play_url = in.readString();
		md5 = in.readString();
		order_no = in.readInt();
		free = in.readInt();
		lyrics = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ResourceType);
		dest.writeString(name);
		dest.writeString(chapter_id);
		dest.writeInt(duration);
		dest.writeLong(filesize);
		dest.writeString(EResId);
		dest.writeString(icon);
		dest.writeString(play_url);
		dest.writeString(md5);
		dest.writeInt(order_no);
		dest.writeInt(free);
		dest.writeString(lyrics);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getResourceType() {
		return ResourceType;
	}

	public void setResourceType(int resourceType) {
		ResourceType = resourceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getEResId() {
		return EResId;
	}

	public void setEResId(String eResId) {
		EResId = eResId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getOrder_no() {
		return order_no;
	}

	public void setOrder_no(int order_no) {
		this.order_no = order_no;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	/**
	 * Android looks up this static field to rebuild chapters; createFromParcel and newArray
	 * forward to helper methods that call the protected Parcel constructor or allocate the array.
	 */
	public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {

		@Override
		public Chapter createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public Chapter[] newArray(int size) {
			return newArrayOfSize(size);
		}

		public Chapter readFromParcel(Parcel in) {
			return new Chapter(in);
		}

		public Chapter[] newArrayOfSize(int size) {
			return new Chapter[size];
		}
	};
}
