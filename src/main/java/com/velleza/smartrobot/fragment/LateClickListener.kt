/*
 * Click handler that opens the record list for one day's ChiDao rows, titled with the
 * text_late_people string.
 */
package com.velleza.smartrobot.fragment

import android.view.View

import com.velleza.smartrobot.R
import com.velleza.smartrobot.entity.AttendanceStatisticsResult

internal class LateClickListener(private val adapter: HomeFragmentMandiKaoqinAdapter,
                        private val result: AttendanceStatisticsResult) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every !! throws on null; bindStatistics attaches this listener only when ChiDao rows are
        // non-empty.
        adapter.openRecordList(adapter.fragment.getString(R.string.text_late_people), result.ChiDao!!.rows!!, result.date!!)
    }
}
