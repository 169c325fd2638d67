/*
 * Daily attendance summary of three strings and four counts, made Parcelable so it can pass
 * between Android components. The Parcel constructor mirrors writeToParcel field for field.
 */
package com.velleza.smartrobot.entity

import android.os.Parcel
import android.os.Parcelable

class AttendanceStatistics(
    var date: String = "",

    var Workon_Time: String = "",

    var Workoff_Time: String = "",

    var Person_all: Int = 0,

    var Late_num: Int = 0,

    var Leave_num: Int = 0,

    var Tm_num: Int = 0
) : Parcelable {

    /**
     * Three readString calls, then four readInt calls, matching the writes: date, Workon_Time,
     * Workoff_Time, then Person_all, Late_num, Leave_num, Tm_num. A type or order mismatch
     * misreads every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(Workon_Time)
        parcel.writeString(Workoff_Time)
        parcel.writeInt(Person_all)
        parcel.writeInt(Late_num)
        parcel.writeInt(Leave_num)
        parcel.writeInt(Tm_num)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttendanceStatistics> {
        override fun createFromParcel(parcel: Parcel): AttendanceStatistics {
            return AttendanceStatistics(parcel)
        }

        override fun newArray(size: Int): Array<AttendanceStatistics?> {
            return arrayOfNulls(size)
        }
    }
}
