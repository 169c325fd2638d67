/*
 * Binds one AttendanceStatisticsResult per row and opens a detail screen when a highlighted count
 * is tapped. convert hands each item to bindStatistics, which fills labels and counts and gives
 * each of four categories a color and one of the four click listeners. Those listeners call back
 * into openRecordList, which normalizes each record's Photo and Temperature in place and then
 * starts AttendanceRecordActivity. The list travels as a parcelable extra, or through the static
 * cachedRecords list when it holds more than 100 records.
 */
package com.velleza.smartrobot.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.AttendanceRecordActivity
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.entity.AttendanceRecord
import com.velleza.smartrobot.entity.AttendanceStatisticsResult
import com.velleza.smartrobot.utils.AndroidUtils

import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

class HomeFragmentMandiKaoqinAdapter internal constructor(
        val fragment: HomeFragmentMandi,
        layoutResId: Int
) : BaseQuickAdapter<AttendanceStatisticsResult, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: AttendanceStatisticsResult?) {
        bindStatistics(helper, item)
    }

    /**
     * Records are changed in place, so the lists held by the statistics result change too; a
     * second run leaves them unchanged because each step's output passes through its own step
     * again.
     */
    internal fun openRecordList(type: String, list: List<AttendanceRecord>, date: Date) {
        // Cleared first so records from a previous call never carry over; it stays empty when the
        // list goes in the intent.
        AttendanceRecordActivity.cachedRecords.clear()
        val dateText = fragment.isoDateFormat.format(date)
        // Large lists are handed over through the shared cache instead of the intent extras
        val cache = list.size > 100
        list.forEach {
            val photo = it.Photo
            // Example: Userphoto.ashx?t=3&id=42 becomes 42; a prefixed value without &id= is left
            // as is.
            if (photo.startsWith("Userphoto.ashx?t=")) {
                if (photo.contains("&id=")) {
                    it.Photo = photo.substring(photo.indexOf("&id=") + 4)
                }
            }
            val temp = it.Temperature
            if (!temp.isNullOrEmpty()) {
                // Keeps the first digit run with at most one decimal digit: 36.58℃ gives 36.5, 37
                // gives 37, and text without digits becomes empty.
                val matcher = Pattern.compile("[0-9]+\\.?[0-9]?").matcher(temp)
                it.Temperature = if (matcher.find()) matcher.group() else ""
            }
            if (cache) AttendanceRecordActivity.cachedRecords.add(it)
        }
        // Throws if the fragment has no activity or the activity is not a BaseActivity.
        val activity = fragment.activity as BaseActivity
        val intent = Intent(fragment.activity, AttendanceRecordActivity::class.java)
        intent.putExtra("AttendanceType", "$type($dateText)")
        // Throws ClassCastException unless the list is an ArrayList at runtime.
        if (!cache) intent.putParcelableArrayListExtra("AttendanceRecordList",
                list as ArrayList<out Parcelable>)
        intent.putExtra("IsOnlyShowFixedRecord", true)
        activity.startActivityWithTransition(intent)
    }

    /**
     * A null helper or item leaves the row untouched. A missing category counts as 0, and only a
     * count above 0 is highlighted. A listener is set only when rows is also non-empty, so a count
     * of 3 with empty rows shows red but does nothing on tap.
     */
    protected fun bindStatistics(
            helper: BaseViewHolder?, result: AttendanceStatisticsResult?) {
        if (helper == null || result == null) return

        val abnormalColor = 0xFFFD0000.toInt()
        val disabledColor = 0x99FD0000.toInt()
        val tpCount = result.TiWenYiChang?.total ?: 0
        val lateCount = result.ChiDao?.total ?: 0
        val cancelCount = result.ZaoTui?.total ?: 0
        val absentCount = result.KuangGong?.total ?: 0

        // Everything is rewritten on each bind because holders are recycled.
        helper.setText(R.id.tv_date, fragment.dateFormat.format(result.date))
        helper.setText(R.id.title_absent_persons, fragment.getString(R.string.text_absenteeism_people) + ":")
        helper.setText(R.id.title_attendance_persons, fragment.getString(R.string.text_attendance_people) + ":")
        helper.setText(R.id.title_all_persons, fragment.getString(R.string.text_total_people) + ":")
        helper.setText(R.id.title_tp_count, fragment.getString(R.string.text_temperature_abnormal) + ":")
        helper.setText(R.id.title_late_count, fragment.getString(R.string.text_late_people) + ":")
        helper.setText(R.id.title_leave_count, fragment.getString(R.string.text_leave_people) + ":")
        helper.setText(R.id.tv_attendance_persons, fragment.getString(R.string.format_people, result.KaoQinShu?.total ?: 0))
        helper.setText(R.id.tv_all_persons, fragment.getString(R.string.format_people, result.ZongRenShu?.total ?: 0))
        helper.setText(R.id.tv_absent_persons, fragment.getString(R.string.format_people, absentCount))
        helper.setText(R.id.tv_tp_count, fragment.getString(R.string.format_people, tpCount))
        helper.setText(R.id.tv_late_count, fragment.getString(R.string.format_people, lateCount))
        helper.setText(R.id.tv_leave_count, fragment.getString(R.string.format_people, cancelCount))

        val tpView = helper.getView<TextView>(R.id.tv_tp_count)
        val lateView = helper.getView<TextView>(R.id.tv_late_count)
        val cancelView = helper.getView<TextView>(R.id.tv_leave_count)
        val absentView = helper.getView<TextView>(R.id.tv_absent_persons)

        // Both branches reset the color and the listener, so a recycled row never keeps a stale
        // highlight or click target.
        if (tpCount > 0) {
            AndroidUtils.setTextColorStates(tpView, abnormalColor, disabledColor)
            // A positive tpCount can only come from a non-null TiWenYiChang, so this !! does not
            // fire.
            val rows = result.TiWenYiChang!!.rows
            AndroidUtils.getParentGroup(tpView)!!.setOnClickListener(if (rows.isNullOrEmpty()) null else
                TemperatureClickListener(this, result))
        } else {
            tpView.setTextColor(Color.BLACK)
            AndroidUtils.getParentGroup(tpView)!!.setOnClickListener(null)
        }

        if (lateCount > 0) {
            AndroidUtils.setTextColorStates(lateView, abnormalColor, disabledColor)
            val rows = result.ChiDao!!.rows
            AndroidUtils.getParentGroup(lateView)!!.setOnClickListener(if (rows.isNullOrEmpty()) null else
                LateClickListener(this, result))
        } else {
            lateView.setTextColor(Color.BLACK)
            AndroidUtils.getParentGroup(lateView)!!.setOnClickListener(null)
        }

        if (cancelCount > 0) {
            AndroidUtils.setTextColorStates(cancelView, abnormalColor, disabledColor)
            val rows = result.ZaoTui!!.rows
            AndroidUtils.getParentGroup(cancelView)!!.setOnClickListener(if (rows.isNullOrEmpty()) null else
                LeaveClickListener(this, result))
        } else {
            cancelView.setTextColor(Color.BLACK)
            AndroidUtils.getParentGroup(cancelView)!!.setOnClickListener(null)
        }

        if (absentCount > 0) {
            AndroidUtils.setTextColorStates(absentView, abnormalColor, disabledColor)
            val rows = result.KuangGong!!.rows
            AndroidUtils.getParentGroup(absentView)!!.setOnClickListener(if (rows.isNullOrEmpty()) null else
                AbsentClickListener(this, result))
        } else {
            absentView.setTextColor(Color.BLACK)
            AndroidUtils.getParentGroup(absentView)!!.setOnClickListener(null)
        }
    }
}
