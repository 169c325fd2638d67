package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import com.google.gson.GsonBuilder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.AlarmClock
import com.velleza.smartrobot.iot.IotConfig
import com.velleza.smartrobot.iot.MqttApi
import com.velleza.smartrobot.iot.MqttHelper
import com.velleza.smartrobot.iot.engine.MqttIotEngine
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.ToastUtils
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * 新建（位置 -1）或修改一个闹钟（类型 0）或日程提醒（类型 1）：连同其它闹钟一起保存到机器人，
 * 成功后把它交回 [AlarmClockAndReminderActivity]（位置、类型、闹钟）。
 */
class SetAlarmClockAndReminderActivity : BaseActivity() {

    object Extras {
        /** 闹钟在全部闹钟（先闹钟后提醒）中的位置，-1 为新建 */
        const val positionKey = "Extra_AlarmClockPosition"
        /** 0 闹钟，1 日程提醒 */
        const val typeKey = "Extra_AlarmClockType"
        /** 机器人上的全部闹钟 */
        const val alarmClocksKey = "Extra_AlarmClocks"
        /** 结果：保存后的闹钟 */
        const val newAlarmClockKey = "Extra_NewAlarmClock"
    }

    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateSerializer).create()

    private var position = -1
    private var type = 0
    private var alarmClocks = ArrayList<AlarmClock>()

    /** 正在编辑的闹钟 */
    var alarmClock: AlarmClock? = null
        private set

    private lateinit var titleInput: EditText
    private lateinit var timePicker: TimePicker
    private var datePicker: DatePicker? = null
    private var remarkInput: EditText? = null

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        position = intent.getIntExtra(Extras.positionKey, -1)
        type = intent.getIntExtra(Extras.typeKey, 0)
        intent.getParcelableArrayListExtra<AlarmClock>(Extras.alarmClocksKey)?.let { alarmClocks = it }

        val newType = type
        alarmClock = if (position in alarmClocks.indices) alarmClocks[position] else AlarmClock().apply {
            setType(newType)
            mode = 1
            if (newType == 0) weelday = HashSet()
        }
        val clock = alarmClock!!

        val padding = DensityUtils.dp2px(this, 16f)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }

        titleInput = EditText(this).apply {
            setHint(R.string.hint_please_input_name)
            setText(clock.title)
        }
        content.addView(titleInput)

        timePicker = TimePicker(this).apply {
            setIs24HourView(true)
            hour = clock.h
            minute = clock.s
        }
        content.addView(timePicker)

        if (type == 0) {
            // 重复的星期
            val weekdays = resources.getStringArray(R.array.week_array)
            for (i in weekdays.indices) {
                content.addView(CheckBox(this).apply {
                    text = weekdays[i]
                    isChecked = clock.isWeekdaySelected(i + 1)
                    setOnCheckedChangeListener(WeekdayCheckListener(i, weekdays, this@SetAlarmClockAndReminderActivity, position))
                })
            }
        } else {
            // 提醒的日期和备注
            val calendar = Calendar.getInstance()
            clock.datetime?.let { calendar.time = it }
            datePicker = DatePicker(this).apply {
                init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
            }
            content.addView(datePicker)
            remarkInput = EditText(this).apply { setText(clock.remork) }
            content.addView(remarkInput)
        }

        content.addView(Button(this).apply {
            setText(R.string.save)
            setOnClickListener { save(it) }
        })

        setContentView(ScrollView(this).apply { addView(content) })
    }

    private fun save(button: View) {
        val clock = alarmClock ?: return
        val title = titleInput.text.toString().trim()
        if (title.isEmpty()) {
            ToastUtils.showCenteredToast(this, R.string.tips_name_can_not_be_null)
            return
        }
        clock.title = title
        clock.h = timePicker.hour
        clock.s = timePicker.minute
        datePicker?.let {
            val calendar = Calendar.getInstance()
            calendar.set(it.year, it.month, it.dayOfMonth, clock.h, clock.s, 0)
            clock.datetime = calendar.time
        }
        remarkInput?.let { clock.remork = it.text.toString().trim() }

        val all = ArrayList(alarmClocks)
        if (position in all.indices) all[position] = clock else all.add(clock)
        all.forEachIndexed { index, item -> item.index = index + 1 }

        val dataMap = HashMap<String, Any?>()
        dataMap["Serialnumber"] = VellezaConfig.getCurrentSerialNumber()
        dataMap["SHX520AlarmClockEntity"] = all

        button.isEnabled = false
        val request = MqttHelper.sendRequest(activity, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java),
                MqttApi.Dev_SetClock_List_Req, gson.toJson(dataMap), object : MqttHelper.MqttIotRequest() {
            override fun onMessage(message: MqttIotEngine.MqttCustomMessage?) {
                button.isEnabled = true
                if (message != null && "ok" == JSONObject(message.data).optString("State")) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(Extras.positionKey, position)
                        putExtra(Extras.typeKey, this@SetAlarmClockAndReminderActivity.type)
                        putExtra(Extras.newAlarmClockKey, clock)
                    })
                    finish()
                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed)
                }
            }
        })
        if (request == null) {
            button.isEnabled = true
            ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed)
        }
    }
}
