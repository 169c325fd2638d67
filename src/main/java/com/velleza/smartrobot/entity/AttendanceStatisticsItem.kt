/*
 * Pairs a total count with a list of AttendanceRecord rows and parcels both, nesting each row's
 * own Parcelable form.
 */
package com.velleza.smartrobot.entity

import android.os.Parcel
import android.os.Parcelable

class AttendanceStatisticsItem(

    var total: Int = 0,

    var rows: MutableList<AttendanceRecord> = mutableListOf()
) : Parcelable {

    /**
     * AttendanceRecord here refers to its CREATOR companion, which builds each row as the list is
     * read back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.createTypedArrayList(AttendanceRecord))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeTypedList(rows)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttendanceStatisticsItem> {
        override fun createFromParcel(parcel: Parcel): AttendanceStatisticsItem {
            return AttendanceStatisticsItem(parcel)
        }

        override fun newArray(size: Int): Array<AttendanceStatisticsItem?> {
            return arrayOfNulls(size)
        }
    }


}
