package com.velleza.smartrobot.activity

import android.widget.CompoundButton

internal class WeekdayCheckListener(private val index: Int, private val weekdays: Array<String>, private val activity: SetAlarmClockAndReminderActivity, private val position: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when {
            isChecked -> activity.getAlarmClock?.setWeekdaySelected(index + 1)
            else -> activity.getAlarmClock?.setWeekdayUnSelected(index + 1)
        }
    }
}
