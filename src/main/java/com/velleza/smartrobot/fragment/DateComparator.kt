/*
 * Orders attendance records by dDate ascending, comparing epoch-millisecond values.
 */
package com.velleza.smartrobot.fragment

import com.velleza.smartrobot.entity.ChildAttendanceInfo
import java.util.Comparator

internal object DateComparator : Comparator<ChildAttendanceInfo.Record> {
    override fun compare(o1: ChildAttendanceInfo.Record, o2: ChildAttendanceInfo.Record): Int {
        return compareByDate(o1, o2)
    }

    fun compareByDate(a: ChildAttendanceInfo.Record, b: ChildAttendanceInfo.Record): Int {
        // Throws on a null dDate on either side; equal times compare as 0.
        return a.dDate!!.time.compareTo(b.dDate!!.time)
    }
}
