/*
 * Holds a contact's icon string, name and number, and moves them through Android Parcels as three
 * strings read back in the order they were written.
 */
package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人
 */

public class ContactsEntity implements Parcelable {

	/**
	 * Fields start as empty strings, so a fresh instance returns no null, though setters and
	 * Parcel reads can still store null.
	 */
	private String iconStr = "";
	private String contactName = "";
	private String contactNumber = "";

	public ContactsEntity() {
		super();
	}

	protected ContactsEntity(Parcel in) {
		this.iconStr = in.readString();
		this.contactName = in.readString();
		this.contactNumber = in.readString();
	}

	public String getIconStr() {
		return iconStr;
	}

	public void setIconStr(String iconStr) {
		this.iconStr = iconStr;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.iconStr);
		dest.writeString(this.contactName);
		dest.writeString(this.contactNumber);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by name; createFromParcel and newArray forward to helpers
	 * that call the protected Parcel constructor or allocate the array.
	 */
	public static final Creator<ContactsEntity> CREATOR = new Creator<ContactsEntity>() {

		@Override
		public ContactsEntity createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public ContactsEntity[] newArray(int size) {
			return newArrayOfSize(size);
		}

		public ContactsEntity readFromParcel(Parcel in) {
			return new ContactsEntity(in);
		}

		public ContactsEntity[] newArrayOfSize(int size) {
			return new ContactsEntity[size];
		}
	};
}
