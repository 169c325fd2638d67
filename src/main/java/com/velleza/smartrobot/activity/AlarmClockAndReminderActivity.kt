/*
 * Shows a device's alarm clocks and daily reminders in two lists, loads them over MQTT and writes
 * every change back as one complete list. A refresh requests the list, splits the reply by
 * isReminder into two AlarmClockAdapter instances, and refreshAddButton then recomputes the shared
 * overLimitFlags that decide whether the toolbar add button and its popup entries can be used.
 * Adding or editing goes through SetAlarmClockAndReminderActivity with request code 100. The
 * result is placed back by a position counted over the alarm list followed by the reminder list,
 * the same order getAllAlarmClocks builds. Switch toggles and swipe deletes call saveAlarmClocks
 * with that combined list, so both adapters must be attached before any of these paths sees data.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.AlarmClock
import com.velleza.smartrobot.iot.IotConfig
import com.velleza.smartrobot.iot.MqttApi
import com.velleza.smartrobot.iot.MqttHelper
import com.velleza.smartrobot.iot.engine.MqttIotEngine
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.ColorDividerDecoration
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.StatedButton
import com.velleza.smartrobot.view.SwipeMenuBuilder
import com.xujiaji.happybubble.BubbleDialog
import com.xujiaji.happybubble.BubbleLayout

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

class AlarmClockAndReminderActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Dates in the device payload go through DateDeserializer when reading and DateSerializer when
     * writing; onRefresh and saveAlarmClocks both use this instance.
     */
    private val gson : Gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer)
            .registerTypeAdapter(Date::class.java, DateSerializer).create()

    override fun onRefresh() {
        val json = "{\"Serialnumber\":\""+  VellezaConfig.getCurrentSerialNumber() +"\"}"
        // Asks the device behind the current main IoT configuration for its clock list; the reply
        // handler below replaces the data of both adapters wholesale.
        MqttHelper.sendRequest(activity, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java), MqttApi.Dev_GetClock_List_Req, json, object : MqttHelper.MqttIotRequest(){
            override fun onMessage(message: MqttIotEngine.MqttCustomMessage?) {
                // The spinner is stopped first so that it also ends when the reply is null and no
                // list is touched.
                findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                if(message != null){
                    val json = JsonParser().parse(message.data)
                    val jObj = json.asJsonObject
                    // The entries come from the SHX520AlarmClockEntity field; when it is absent
                    // Gson yields null, the alarm list gets null data and the reminder list an
                    // empty one. A non-string date throws out of this handler.
                    val alarmClocks = gson.fromJson<ArrayList<AlarmClock>>(jObj.get("SHX520AlarmClockEntity"), TypeToken.getParameterized(ArrayList::class.java, AlarmClock::class.java).type)
                    val pendingRemoveDailyReminderList = ArrayList<AlarmClock>()
                    // Reminders are copied out before removal: a reply of 5 entries with 2 flagged
                    // isReminder leaves 3 in alarmClocks and 2 in the reminder list, each in reply
                    // order.
                    alarmClocks?.let{
                        pendingRemoveDailyReminderList.addAll(it.filter{
                                it.isReminder
                            })
                    }

                    alarmClocks?.removeAll(pendingRemoveDailyReminderList)

                    findViewById<RecyclerView>(R.id.rv_alarm_clocks)?.adapter?.let{
                        if(it is AlarmClockAdapter)
                            it.setNewData(alarmClocks as List<Any>?)
                    }

                    findViewById<RecyclerView>(R.id.rv_daily_reminders)?.adapter?.let{
                        if(it is AlarmClockAdapter)
                            it.setNewData(pendingRemoveDailyReminderList as List<Any>)
                    }
                }

                // Runs after every reply, even a null one, so the add button reflects whatever the
                // adapters now hold.
                refreshAddButton()
            }

        })
    }

    /**
     * Index 0 belongs to the alarm list and index 1 to the reminder list; an entry becomes true
     * once that list holds more than the limit in refreshAddButton. The popup greys entries from
     * it, and the add flow refuses a type whose flag is set.
     */
    private val overLimitFlags = BooleanArray(2)

    private fun refreshAddButton(){
        val maxCount = 20

        findViewById<RecyclerView>(R.id.rv_alarm_clocks)?.adapter?.let{
            // A flag changes only when that list's adapter exists; otherwise it keeps its previous
            // value. With maxCount 20, 20 items leave it false and 21 set it true.
            overLimitFlags[0] = it.itemCount > maxCount
        }
        findViewById<RecyclerView>(R.id.rv_daily_reminders)?.adapter?.let{
            overLimitFlags[1] = it.itemCount > maxCount
        }
        rightButton?.run {
            // The button hides only when both lists are over the limit: 21 alarms with 5 reminders
            // keep it visible, while 21 of each hide it.
            visibility = if(overLimitFlags[0] && overLimitFlags[1]) View.GONE else View.VISIBLE
        }
    }

    /**
     * Turns the toolbar's right button into a 32 dp add icon whose click opens a bubble popup
     * listing the kinds of entry that can be added.
     */
    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle.setText(R.string.daily_reminder)
        rightButton?.run {
            visibility = View.VISIBLE
            val size = DensityUtils.dpToPx(activity, 32.0f)
            layoutParams.width = size
            layoutParams.height = size
            setBackgroundResource(R.drawable.icon_add)

            setOnClickListener(object: View.OnClickListener{
                override fun onClick(button: View?) {
                    val listView = ListView(activity)
                    listView.setDivider(ContextCompat.getDrawable(this@AlarmClockAndReminderActivity, R.drawable.line_driver_horizontal))
                    listView.setDividerHeight(DensityUtils.dpToPx(this@AlarmClockAndReminderActivity, 1.0f))
                    var maxLength = 0
                    // The popup lists one entry; maxLength first holds the character count of the
                    // longest entry.
                    val items = arrayOf(getString(R.string.daily_reminder))
                    items.forEach {
                        if(it.length > maxLength)
                            maxLength = it.length
                    }

                    val textView = View.inflate(this@AlarmClockAndReminderActivity, android.R.layout.simple_list_item_1, null)
                    if(textView is TextView)
                        // Converts that count into a pixel width estimate: a textSize of 40 px and
                        // 4 characters give 40*1.5*4 = 240 px, plus the stock row's start and end
                        // padding. If the inflated row is not a TextView, maxLength stays a
                        // character count.
                        maxLength = (textView.textSize*1.5*maxLength + ViewCompat.getPaddingEnd(textView) + ViewCompat.getPaddingStart(textView)).toInt()

                    listView.adapter = object : ArrayAdapter<String>(this@AlarmClockAndReminderActivity, android.R.layout.simple_list_item_1, items){
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                            return super.getView(position, convertView, parent).apply {
                                // entries whose list is full are greyed out
                                (this as TextView).setTextColor(if(overLimitFlags[position]) 0xffc9c9c9.toInt() else Color.WHITE)
                                // Each row fills the list's width and wraps its height.
                                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            }
                        }
                    }
                    val bubbleDialod = BubbleDialog(this@AlarmClockAndReminderActivity)
                            .addContentView(listView)
                            .setClickedView(button)
                            .calBar(true)
                            .setRelativeOffset(-8)
                            .setTransParentBackground()
                    // The first argument makes the bubble 16 px wider than the estimated text
                    // width.
                    bubbleDialod.setLayout(maxLength + 16, 0, 0)
                    bubbleDialod.setBubbleLayout(BubbleLayout(this@AlarmClockAndReminderActivity).apply {
                        setBubbleColor(0xff575757.toInt())
                        setBubbleRadius(DensityUtils.dpToPx(activity, 5f))
                        setShadowColor(0x9f545252.toInt())
                        setShadowRadius(DensityUtils.dpToPx(activity, 5f))
                        setShadowX(shadowRadius)
                        setShadowY(shadowRadius)
                        setLook(BubbleLayout.Look.TOP)
                        setLookLength(DensityUtils.dpToPx(activity, 8f))
                        setLookWidth(DensityUtils.dpToPx(activity, 16f))
                        setLookPosition(DensityUtils.dpToPx(activity, 0f))
                    })
                    bubbleDialod.setPosition(BubbleDialog.Position.BOTTOM)
                    bubbleDialod.show()

                    listView.setOnItemClickListener(object: AdapterView.OnItemClickListener{
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                            // The list position becomes the entry type passed to the editor: 0 for
                            // an alarm clock and 1 for a reminder, matching what onActivityResult
                            // expects.
                            var type = pos
                            // On DesktopRobot_Version2 and _Version3 devices the alarm section is
                            // hidden in loadViewAndDataAfterOnCreate, so the single entry at
                            // position 0 is shifted to type 1, a reminder.
                            if(VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.type || VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.type)
                                    type += 1

                            // When that type's list is over the limit, the click only closes the
                            // popup.
                            if(!overLimitFlags[type]){
                                this@AlarmClockAndReminderActivity.startActivityForResult(Intent(this@AlarmClockAndReminderActivity, SetAlarmClockAndReminderActivity::class.java).apply {
                                    // Position -1 tells onActivityResult to append the returned
                                    // entry instead of replacing one; the editor also receives the
                                    // combined list.
                                    putExtra(SetAlarmClockAndReminderActivity.Extras.positionKey, -1)
                                    putExtra(SetAlarmClockAndReminderActivity.Extras.typeKey, type)
                                    putExtra(SetAlarmClockAndReminderActivity.Extras.alarmClocksKey, getAllAlarmClocks())
                                }, 100)
                            }
                            bubbleDialod.dismiss()
                        }
                    })
                }
            })
        }
    }

    /**
     * Concatenates the alarm list's data and then the reminder list's data. The result holds the
     * same AlarmClock objects as the adapters, so changes to its elements, such as the index
     * numbering in saveAlarmClocks, show in the adapters too. Its order defines the positions
     * exchanged with the editor.
     */
    fun getAllAlarmClocks() : ArrayList<AlarmClock>{
        val alarmClocks = ArrayList<AlarmClock>()

        findViewById<RecyclerView>(R.id.rv_alarm_clocks).apply{
            var adapter = this.adapter
            if(adapter is AlarmClockAdapter){
                adapter.getData().let{
                    if(it != null){
                        alarmClocks.addAll(it as List<AlarmClock>)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_daily_reminders).apply{
            var adapter = this.adapter
            if(adapter is AlarmClockAdapter){
                adapter.getData().let{
                    if(it != null){
                        alarmClocks.addAll(it as List<AlarmClock>)
                    }
                }
            }
        }

        return alarmClocks
    }

    /**
     * Applies the editor's result to one list and sends nothing to the device here; only request
     * code 100 with RESULT_OK and non-null data is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            var position = data.getIntExtra(SetAlarmClockAndReminderActivity.Extras.positionKey, -1)
            val reminder = data.getIntExtra(SetAlarmClockAndReminderActivity.Extras.typeKey, 0)
            val alarmClock = data.getParcelableExtra<AlarmClock>(SetAlarmClockAndReminderActivity.Extras.newAlarmClockKey)

            // Type 0 selects the alarm list; any other value selects the reminder list.
            val adapter = (if (reminder == 0) findViewById<RecyclerView>(R.id.rv_alarm_clocks) else findViewById<RecyclerView>(R.id.rv_daily_reminders)).adapter
            if (adapter is AlarmClockAdapter) {
                if(position == -1){
                    adapter.addData(alarmClock)
                }
                else{
                    // positions count across both lists, alarm clocks first
                    if (reminder != 0)
                        // With 3 alarm clocks, a reminder returned at combined position 4 replaces
                        // index 1 of the reminder adapter.
                        position -= findViewById<RecyclerView>(R.id.rv_alarm_clocks).adapter.itemCount

                    adapter.setData(position, alarmClock)
                }

                // Rechecked because an appended entry can push a list past the limit.
                refreshAddButton()
            }
        }
    }

    /**
     * Serves both lists. Items are held as Any and cast to AlarmClock, and the adapter is also the
     * checked-change listener of every row's switch.
     */
    inner class AlarmClockAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.rv_item_alarm_clock), CompoundButton.OnCheckedChangeListener{
        override fun convert(helper: BaseViewHolder?, item: Any) {
            bindAlarmClock(helper, item as AlarmClock)
        }

        /**
         * Set only by the inflating overload below, whose base call inflates the layout and hands
         * the view on, so only freshly inflated rows get wrapped in a swipe menu.
         */
        private var swipeWrapPending  = false
        override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
            swipeWrapPending = true
            return super.createBaseViewHolder(parent, layoutResId)
        }
        override fun createBaseViewHolder(view: View?): BaseViewHolder {
            var swipeMenuBuilder : SwipeMenuBuilder? = null
            var mView = view
            // Cleared at once so that one inflation wraps exactly one view.
            if (swipeWrapPending && mView != null) {
                val lp = mView.layoutParams
                mView.isClickable = true
                swipeWrapPending = false

                // The row background becomes a selector built from a white rectangle and the
                // listview_item_on drawable.
                AndroidUtils.setBackgroundCompat(mView, StatedButton.newSelector(
                        StatedButton.parseSescribedBackgroundDrawable(activity, "\$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"),
                        activity.resources.getDrawable(R.drawable.listview_item_on)
                )
                )

                // The row becomes the content of a swipe menu. The second right-hand menu is
                // hidden, leaving right_menu_1, which bindAlarmClock wires to deletion.
                swipeMenuBuilder = SwipeMenuBuilder()
                    .setContentView(mView)
                    .build()

                swipeMenuBuilder?.setVisibility(R.id.right_menu_2, false)
                // The wrapper takes the row's original layout params so it lays out in the
                // RecyclerView as the bare row would have.
                swipeMenuBuilder?.swipeMenuLayout?.layoutParams = lp
            }
            // Without a wrapper, the original view is used as is.
            mView = swipeMenuBuilder?.swipeMenuLayout ?: mView
            val viewholder = super.createBaseViewHolder(mView)
            // Registers clicks on itemContent, which the child-click listener in init turns into
            // opening the editor.
            viewholder.addOnClickListener(R.id.itemContent)

            return viewholder
        }

        /**
         * Sets the toggled entry's mode (1 on, 0 off) on the object stored in the switch tag,
         * which is the adapter's own item, then saves both lists as they now stand.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            buttonView?.let{
                val alarmClockRef = AtomicReference<AlarmClock?>(it.tag as AlarmClock)
                alarmClockRef.get()?.mode = if(isChecked) 1 else 0
                // AlarmClockSwitchSavedCallback receives the switch, the entry, this adapter and
                // the new state for the outcome of the save.
                saveAlarmClocks(getAllAlarmClocks(), AlarmClockSwitchSavedCallback(it, alarmClockRef, this, isChecked))
            }
        }

        init {
            // Opening an existing entry passes its index in the combined list, its type and the
            // whole list; onActivityResult maps the index back to one adapter.
            setOnItemChildClickListener(object: OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    val item = getItem(i) as AlarmClock?
                    if(item != null) {
                        val alarmClocks = getAllAlarmClocks()
                        startActivityForResult(Intent(activity, SetAlarmClockAndReminderActivity::class.java).apply {
                            // indexOf finds the first element that AlarmClock's equals matches
                            // with item.
                            putExtra(SetAlarmClockAndReminderActivity.Extras.positionKey, alarmClocks.indexOf(item))
                            putExtra(SetAlarmClockAndReminderActivity.Extras.typeKey, item.getType())
                            putExtra(SetAlarmClockAndReminderActivity.Extras.alarmClocksKey, alarmClocks)
                        }, 100)
                    }
                }
            })
        }

        /**
         * hour is already on a 12-hour scale, and 0 is shown as 12. Type 0 picks the morning
         * format and any other value picks the afternoon one.
         */
        private fun formatTime(hour: Int, minute: Int, type: Int) : String{
            return String.format(getString(if(type == 0) R.string.format_morning_time else R.string.format_afternoon_time),
                if(hour == 0) 12 else hour,
                minute)
        }

        /**
         * Fills a row: it wires the swipe delete button, then sets the title, the switch and the
         * second text line.
         */
        protected fun bindAlarmClock(helper: BaseViewHolder?, alarmClock: AlarmClock?){
            if(helper != null && alarmClock != null){
                // The listener is rebuilt at each bind so that it captures the item and holder
                // this recycled row now shows.
                SwipeMenuBuilder.getSwipeMenuBuilder(helper.itemView).setOnClickListener(R.id.right_menu_1, DeleteClickListener(alarmClock, helper, this, alarmClock, helper))

                helper.setText(com.velleza.robot.mandi.R.id.tv_name, alarmClock.title)

                (helper.getView(R.id.switch_mode) as SwitchCompat?)?.run{
                    // The listener is detached while the state is set, so binding or recycling a
                    // row never counts as a user toggle and never triggers a save.
                    setOnCheckedChangeListener(null)
                    isChecked = alarmClock.mode != 0
                    setOnCheckedChangeListener(this@AlarmClockAdapter)
                    // onCheckedChanged reads the entry back from this tag.
                    tag = alarmClock
                }

                var repeatMode : String
                // A reminder shows its date in the format_date_reminder pattern and current
                // locale, then a comma and remork; with no datetime, the text starts with the
                // comma.
                if(alarmClock.isReminder){
                    repeatMode = ""
                    alarmClock.datetime?.let{
                        repeatMode = SimpleDateFormat(activity.getString(R.string.format_date_reminder), AndroidUtils.getLocale(activity)).format(it)
                    }
                    repeatMode += ("," + alarmClock.remork)
                }
                else {
                    // h is a 24-hour value. h 9 gives morning 9, h 0 gives morning 12, h 12 gives
                    // afternoon hour 0 shown as 12, and h 18 gives afternoon 6. The minutes come
                    // from s, and the repeat days follow after a comma.
                    val type = if(alarmClock.h < 12) 0 else 1
                    val hour = if(alarmClock.h < 12) alarmClock.h else alarmClock.h - 12
                    repeatMode = formatTime(hour, alarmClock.s, type) + "," + alarmClock.getDaysDescribe(activity)
                }

                helper.setText(R.id.tv_repeat, repeatMode)
            }
        }

        /**
         * Handles the swipe menu's delete button for one bound row.
         */
        inner class DeleteClickListener(
                private val alarmClock: AlarmClock,
                private val holder: BaseViewHolder,
                private val adapter: AlarmClockAdapter,
                private val removedAlarmClock: AlarmClock,
                private val adapterHolder: BaseViewHolder?
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignores clicks on a row that is no longer bound to an adapter position.
                if (adapterHolder?.adapterPosition == -1) return
                var currentAlarmClocks: MutableList<AlarmClock> = getAllAlarmClocks()
                // The device receives the full list without this entry; the adapter changes only
                // after the device confirms.
                currentAlarmClocks.remove(alarmClock)
                saveAlarmClocks(currentAlarmClocks) {
                    if (it) {
                        // The position is read again after the reply because the row may have
                        // moved or been recycled while the request was pending; if it is -1, only
                        // the success toast appears.
                        val adapterPosition = adapterHolder!!.adapterPosition
                        if (adapterPosition != -1) {
                            adapter.getData().remove(removedAlarmClock)
                            adapter.notifyItemRemoved(adapterPosition)
                            // Rebinds the rows from the removed position onward so their positions
                            // update.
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

    /**
     * onRefresh is sent before the layout is set. Its reply reaches the lists through
     * findViewById, and both adapters are attached further down.
     */
    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        onRefresh()

        setContentView(R.layout.activity_alarmclock_and_reminder)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))

        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)

        findViewById<RecyclerView>(R.id.rv_alarm_clocks).run {
            setItemAnimator(DefaultItemAnimator())
            setLayoutManager(LinearLayoutManager(activity))
            // Both lists get a 1 dp light grey divider inset by 16 dp.
            addItemDecoration(ColorDividerDecoration(DensityUtils.dpToPx(activity, 1.0f), 0xfff6f6f6.toInt()).setMargin(DensityUtils.dpToPx(activity, 16.0f)))
        }
        findViewById<RecyclerView>(R.id.rv_daily_reminders).run {
            setItemAnimator(DefaultItemAnimator())
            setLayoutManager(LinearLayoutManager(activity))
            addItemDecoration(ColorDividerDecoration(DensityUtils.dpToPx(activity, 1.0f), 0xfff6f6f6.toInt()).setMargin(DensityUtils.dpToPx(activity, 16.0f)))
        }

        // Each list gets its own adapter instance; the reply handler, getAllAlarmClocks and
        // onActivityResult find them by view id.
        findViewById<RecyclerView>(R.id.rv_alarm_clocks).adapter = AlarmClockAdapter()
        findViewById<RecyclerView>(R.id.rv_daily_reminders).adapter = AlarmClockAdapter()

        if(VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.type
            || VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.type) {
            // 台式机器人
            findViewById<TextView>(R.id.tv_alarm_clocks).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_alarm_clocks).visibility = View.GONE
        }
    }

    /**
     * Sends the complete list, alarm clocks and reminders together, as the device's new list. The
     * callback gets true only for a reply whose State is "ok" and false for any other reply; it is
     * never called when the reply is null.
     */
    fun saveAlarmClocks(alarmClocks: List<AlarmClock>, callback: ((Boolean) -> Unit)?){
        val dataMap = HashMap<String, Any>()
        dataMap.put("Serialnumber", VellezaConfig.getCurrentSerialNumber())
        dataMap.put("SHX520AlarmClockEntity", alarmClocks)
        // Indices are renumbered from 1 before serializing, so a list of three saves as 1, 2, 3
        // and a deletion closes the gap. Because the elements are the adapters' objects, the new
        // numbers stay on them.
        alarmClocks.forEachIndexed{ index, alarmClock ->
            alarmClock.index = index + 1
        }

        MqttHelper.sendRequest(activity, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java), MqttApi.Dev_SetClock_List_Req,
                gson.toJson(dataMap), object : MqttHelper.MqttIotRequest(){
            override fun onMessage(message: MqttIotEngine.MqttCustomMessage?) {
                message?.let{
                    // On success, the callback runs before refreshAddButton, so the button sees
                    // the adapters after a deletion has removed its row.
                    if("ok" == JSONObject(it.data).optString("State")){
                        callback?.invoke(true)
                        refreshAddButton()
                    }
                    else{
                        callback?.invoke(false)
                    }
                }
            }
        })
    }

    /**
     * Converts string dates from the device using VellezaConfig's UTC date format.
     */
    object DateDeserializer : JsonDeserializer<Date?> {
        override fun deserialize(json: JsonElement?, pType: Type?,
                                 context: JsonDeserializationContext?): Date? {
            return if (json is JsonPrimitive) {
                    try {
                        VellezaConfig.UtcSimpleDateFormat.get().parse(json.asString)
                    } catch(e: Exception) {
                        e.printStackTrace()
                        return null
                    }
            } else {
                // Any non-string date value throws, which ends parsing of the whole reply.
                throw JsonParseException("The date should be a string value")
            }
        }
    }
}
