/*
 * Click handler that opens the record list for one day's ZaoTui rows, titled with the
 * text_leave_people string.
 */
package com.velleza.smartrobot.fragment

import android.view.View

import com.velleza.smartrobot.R
import com.velleza.smartrobot.entity.AttendanceStatisticsResult

internal class LeaveClickListener(private val adapter: HomeFragmentMandiKaoqinAdapter,
                         private val result: AttendanceStatisticsResult) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every !! throws on null; bindStatistics attaches this listener only when ZaoTui rows are
        // non-empty.
        adapter.openRecordList(adapter.fragment.getString(R.string.text_leave_people), result.ZaoTui!!.rows!!, result.date!!)
    }
}
