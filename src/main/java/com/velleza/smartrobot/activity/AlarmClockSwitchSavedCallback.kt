/*
 * Handles the result of saving an alarm switch toggle. On success it does nothing. On failure it
 * rolls the switch and the alarm's mode back to their state before the toggle.
 */
package com.velleza.smartrobot.activity

import android.widget.CompoundButton
import com.velleza.smartrobot.entity.AlarmClock
import java.util.concurrent.atomic.AtomicReference

internal class AlarmClockSwitchSavedCallback(
        private val button: CompoundButton,
        private val alarmClock: AtomicReference<AlarmClock?>,
        private val adapter: AlarmClockAndReminderActivity.AlarmClockAdapter,
        private val isChecked: Boolean
) : (Boolean) -> Unit {

    override fun invoke(saved: Boolean) {
        if (!saved) {
            // 保存失败，恢复开关状态，恢复期间不触发回调
            button.setOnCheckedChangeListener(null)
            button.isChecked = !isChecked
            button.setOnCheckedChangeListener(adapter)
            // The mode follows the restored switch: if switching on failed, the button ends
            // unchecked and mode becomes 0. The AtomicReference must hold an alarm here.
            alarmClock.get()!!.mode = if (button.isChecked) 1 else 0
        }
    }
}
