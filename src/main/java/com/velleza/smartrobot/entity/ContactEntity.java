package com.velleza.smartrobot.entity;

import android.graphics.Bitmap;

/**
 * 手机通讯录中的联系人（名称、号码、头像）
 */
public class ContactEntity {

	private String name;// 联系人名称
	private String number;// 手机号码
	private Bitmap photo;// 头像
	private long photoid;// 头像id，大于0表示联系人设置了头像

	public ContactEntity() {
		super();
	}

	public ContactEntity(String name, String number, Bitmap photo, long photoid) {
		super();
		this.name = name;
		this.number = number;
		this.photo = photo;
		this.photoid = photoid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(long photoid) {
		this.photoid = photoid;
	}
}
