package com.velleza.smartrobot.activity

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.AlarmClock
import com.velleza.smartrobot.utils.ToastUtils
import java.lang.reflect.Type
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class AlarmClockAndReminderActivity : BaseActivity() {

    inner class AlarmClockAdapter : BaseQuickAdapter<AlarmClock, BaseViewHolder>(null), CompoundButton.OnCheckedChangeListener {
        override fun convert(helper: BaseViewHolder, item: AlarmClock) {
            helper.apply {
                setText(R.id.tv_time, item.time)
                setText(R.id.et_title, item.name)
                val isChecked = item.mode != 0
                val ck_status: CheckBox = getView(R.id.ck_status)

                // 先移除监听，避免设置状态时触发回调
                ck_status.setOnCheckedChangeListener(null)
                ck_status.isChecked = isChecked
                ck_status.setOnCheckedChangeListener(this@AlarmClockAdapter)

                setOnClickListener(R.id.btn_delete_item, DeleteClickListener(item, this, this@AlarmClockAdapter, item, this))
                addOnLongClickListener(R.id.ck_status)
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val holder = buttonView.getTag() as? BaseViewHolder
            // alarmClock 跟 ListData 中维护的有同一指向
            val alarmClock = AtomicReference<AlarmClock?>(holder?.run { getData().get(adapterPosition) })

            // 修改开关状态
            alarmClock.get()?.run { mode = if (isChecked) 1 else 0 }
            var currentAlarmClocks: List<AlarmClock> = allAlarmClocks
            currentAlarmClocks.find { it == alarmClock.get() }?.run {
                // 同步 allAlarmClocks 中相等的闹钟
                this.mode = if (isChecked) 1 else 0
            }
            buttonView.let {
                saveAlarmClocks(currentAlarmClocks,
                        AlarmClockAndReminderActivityAlarmClockAdapterOnCheckedChangedInlinedLetLambda1(it, alarmClock, this, isChecked))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return super.onCreateViewHolder(parent, viewType).apply {
                with(getView<CheckBox>(R.id.ck_status)) {
                    tag = this@apply
                    setOnCheckedChangeListener(this@AlarmClockAdapter)
                }
            }
        }

        inner class DeleteClickListener(
                private val alarmClock: AlarmClock,
                private val holder: BaseViewHolder,
                private val adapter: AlarmClockAdapter,
                private val removedAlarmClock: AlarmClock,
                private val adapterHolder: BaseViewHolder?
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (adapterHolder?.adapterPosition == -1) return
                var currentAlarmClocks: MutableList<AlarmClock> = allAlarmClocks
                currentAlarmClocks.remove(alarmClock)
                saveAlarmClocks(currentAlarmClocks) {
                    if (it) {
                        val adapterPosition = adapterHolder!!.adapterPosition
                        if (adapterPosition != -1) {
                            adapter.getData().remove(removedAlarmClock)
                            adapter.notifyItemRemoved(adapterPosition)
                            adapter.notifyItemRangeChanged(adapterPosition, adapter.getItemCount())
                        }
                        ToastUtils.showCenteredToast(mContext, R.string.tips_delete_successed)
                    }else {
                        ToastUtils.showCenteredToast(mContext, R.string.tips_delete_failed)
                    }
                }
            }
        }
    }

    object DateDeserializer : JsonDeserializer<Date?> {
        override fun deserialize(json: JsonElement?, pType: Type?,
                                 context: JsonDeserializationContext?): Date? {
            return if (json is JsonPrimitive) {
                    try {
                        VellezaConfig.dateFormatHolder.get().parse(json.asString)
                    } catch(e: Exception) {
                        e.printStackTrace()
                        return null
                    }
            } else {
                throw JsonParseException("The date should be a string value")
            }
        }
    }

    object DateSerializer : JsonSerializer<Date?> {
        override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonPrimitive(if (src == null) "" else VellezaConfig.dateFormatHolder.get().format(src))
        }
    }
}
