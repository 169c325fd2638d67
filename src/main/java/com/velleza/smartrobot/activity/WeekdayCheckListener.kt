/*
 * Keeps one weekday checkbox in sync with the activity's alarmClock. Checking selects day index +
 * 1, unchecking unselects it, and nothing happens while alarmClock is null.
 */
package com.velleza.smartrobot.activity

import android.widget.CompoundButton

internal class WeekdayCheckListener(private val index: Int, private val weekdays: Array<String>, private val activity: SetAlarmClockAndReminderActivity, private val position: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when {
            isChecked -> activity.alarmClock?.setWeekdaySelected(index + 1)
            else -> activity.alarmClock?.setWeekdayUnSelected(index + 1)
        }
    }
}
