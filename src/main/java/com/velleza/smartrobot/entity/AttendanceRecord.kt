/*
 * Attendance record with eight string fields that can travel through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * connects the two.
 */
package com.velleza.smartrobot.entity

import android.os.Parcel
import android.os.Parcelable

class AttendanceRecord(

    var Photo: String = "",

    var UserName: String = "",

    var UserId: String = "",

    var Dtime: String = "",

    var Temperature: String = "",

    var Department: String = "",

    var Group: String = "",

    var Time: String = ""
) : Parcelable {

    /**
     * Reads back in writeToParcel's order: Photo, UserName, UserId, Dtime, Temperature,
     * Department, Group, Time. Reordering either side shifts every value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Photo)
        parcel.writeString(UserName)
        parcel.writeString(UserId)
        parcel.writeString(Dtime)
        parcel.writeString(Temperature)
        parcel.writeString(Department)
        parcel.writeString(Group)
        parcel.writeString(Time)
    }

    /**
     * 0 means the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttendanceRecord> {
        override fun createFromParcel(parcel: Parcel): AttendanceRecord {
            return AttendanceRecord(parcel)
        }

        override fun newArray(size: Int): Array<AttendanceRecord?> {
            return arrayOfNulls(size)
        }
    }
}
