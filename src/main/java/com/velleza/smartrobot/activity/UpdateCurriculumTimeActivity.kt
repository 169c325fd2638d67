/*
 * Shows the lessons passed in by the caller, each with its start and end time, lets the user edit
 * one lesson's times in a dialog, and sends the whole list to the server when the Save button is
 * tapped. All of this state lives in classInfoList. The edit dialog changes those entities in
 * place, fillAdapterData rebuilds the list rows from them, isTimeValid checks them, and
 * submitCurriculumTime serializes them. The extras must be read before fillAdapterData and the
 * adapter are set up. On a successful save, the list and the switch state go back to the caller as
 * the activity result, and the activity finishes.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup

import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.ClassInfoEntity
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.JsonUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.LoadingDialog
import com.velleza.smartrobot.view.dialog.SettingCurriculumTimeDialog

import retrofit2.Call

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateCurriculumTimeActivity : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null
    private var settingDialog: SettingCurriculumTimeDialog? = null

    private var classInfoList: List<ClassInfoEntity>? = null
    /**
     * Read from the "switch_state" extra, with 0 if the extra is absent. It is sent as "State" and
     * returned in the "state" extra.
     */
    private var switchState: Int = 0

    /**
     * The SimpleAdapter keeps a reference to this list, so fillAdapterData refills this same
     * instance rather than replacing it.
     */
    private val adapterData = ArrayList<HashMap<String, String>>()
    /**
     * Each key is paired by index with viewIds: "lesson" fills tv_lesson and "time" fills tv_time.
     */
    private val mapKeys = arrayOf("lesson", "time")
    private val viewIds = intArrayOf(R.id.tv_lesson, R.id.tv_time)

    override fun initToolbar2() {
        super.initToolbar2()

        toolbarTitle.setText(R.string.set_period_of_time_in_class)

        rightButton.visibility = View.VISIBLE
        ViewCompat.setBackground(rightButton, null)
        val lp = rightButton.layoutParams
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        rightButton.setPadding(8, 8, 8, 8)
        rightButton.setText(R.string.save)
        rightButton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // Overlapping or reversed times block the request before any loading dialog
                // appears.
                if (!isTimeValid) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_invalid_time)
                    return
                }
                submitCurriculumTime()
            }
        })
    }

    protected override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_update_curriculum_time)
        initToolbar2()
        resetToolbar(ContextCompat.getColor(activity, R.color.toolbar_bgcolor))

        // If the extra is missing or is not a List, classInfoList stays null. The list then shows
        // no rows, validation passes, and the request omits the class array.
        classInfoList = intent.getSerializableExtra("mClassInfoEntityList") as? List<ClassInfoEntity>
        switchState = intent.getIntExtra("switch_state", 0)

        fillAdapterData()

        val adapter = android.widget.SimpleAdapter(
                activity
                , adapterData
                , R.layout.item_listview_curriculem_time
                , mapKeys
                , viewIds
        )

        (findViewById(R.id.listview) as android.widget.ListView).adapter = adapter
        (findViewById(R.id.listview) as android.widget.ListView).onItemClickListener = ItemClickListener(adapter)
    }

    // Each lesson with a set time must start no earlier than the previous lesson ends.
    private val isTimeValid: Boolean
        get() {
            // A worked example: a previous lesson of 08:00~08:45 ends at minute 525, and a current
            // lesson of 08:50~09:35 spans minutes 530 to 575, so the pair is valid. A current
            // lesson starting at 08:40 (minute 520) would fail. A pair is skipped when either
            // lesson has an hour of 0, or when the previous lesson's start hour is greater than
            // its end hour.
            if (classInfoList != null) {
                var before: ClassInfoEntity? = null
                for (current in classInfoList!!) {
                    if (current.start_H != 0
                            && current.end_H != 0
                            && before != null
                            && before.start_H != 0
                            && before.end_H != 0
                            && before.start_H <= before.end_H) {
                        val valid = current.start_H * 60 + current.start_M <= current.end_H * 60 + current.end_M
                                && before.end_H * 60 + before.end_M <= current.start_H * 60 + current.start_M
                        if (!valid) {
                            return false
                        }
                    }
                    // This advances even for skipped lessons, so a lesson with a 0 hour also
                    // causes the next pair to be skipped.
                    before = current
                }
            }
            return true
        }

    private fun fillAdapterData() {
        if (classInfoList != null) {
            adapterData.clear()

            // Lesson numbers start at 1 because the format receives i + 1.
            val format = resources.getString(R.string.format_lesson)
            var i = 0
            val len = classInfoList!!.size
            while (i < len) {
                val info = classInfoList!![i]

                val m = HashMap<String, String>()
                m.put(mapKeys[0], String.format(format, i + 1))
                m.put(mapKeys[1]
                        , String.format(
                        "%02d:%02d ~ %02d:%02d"
                        , info.start_H, info.start_M, info.end_H, info.end_M))

                adapterData.add(m)
                i++
            }
        }
    }

    /**
     * This holds the request in flight so that dismissing the loading dialog can cancel it. Both
     * callbacks clear it before dismissing, so a dismiss after the request completes cancels
     * nothing.
     */
    var call: Call<*>? = null

    private fun submitCurriculumTime() {
        // The loading dialog and its dismiss listener are created once and reused on later saves.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.setInfo(R.string.tips_submitting)
            loadingDialog?.setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: android.content.DialogInterface?) {
                    loadingDialog?.cancelAnim()
                    call?.cancel()
                }
            })
        }
        loadingDialog?.show()

        call = helper.execute(Api.SHX520SetClassInfo, object : ApiAction() {

            override fun createCall(api: Api?, entityClass: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                callback?.init(false, String::class.java)

                var jsonMsg = JSONObject()
                try {
                    jsonMsg.put("_id", VellezaConfig.getCurrentSerialNumber())
                    jsonMsg.put("Data", java.util.Date())
                    jsonMsg.put("State", switchState)

                    var classArr = JSONArray()
                    if (classInfoList != null) {
                        for (item in classInfoList!!) {
                            logger.debug(className, "添加课程表 bean=" + item.toString())
                            // Each entity is turned into JSON text and parsed back, so it nests as
                            // an object rather than as a quoted string.
                            classArr.put(JSONObject(JsonUtils.toJson(item)))
                        }
                        // The class array is added only when a list was received.
                        jsonMsg.put("SHX520_ClassInfoEntity", classArr)
                    }
                } catch (e: JSONException) {
                    // A JSONException is only printed, and whatever fields were already put are
                    // still sent.
                    e.printStackTrace()
                }

                // The server payload wraps the message under the "entity" key.
                val content = "{\"entity\":" + jsonMsg.toString() + "}"
                return manager.request(api?.name, false, content, entityClass, callback)
            }

            override fun onError(t: Throwable?) {
                call = null
                // Here the dismiss is posted to the UI thread, while onResult dismisses directly.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        loadingDialog?.dismiss()
                    }
                })
            }

            override fun onResult(response: Any?, successful: Boolean) {
                call = null
                loadingDialog?.dismiss()

                if (successful) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_successed)

                    val intent = Intent(activity, MainActivity::class.java)
                    // The result extras are named "mClassInfoEntityList" and "state", which
                    // differs from the "switch_state" key read on entry.
                    intent.putExtra("mClassInfoEntityList", classInfoList as Serializable)
                    intent.putExtra("state", switchState)
                    // The result is set before finish so that it is delivered to the calling
                    // activity.
                    setResult(Activity.RESULT_OK, intent)

                    finish()
                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed)
                }
            }
        })
    }

    internal inner class ItemClickListener(
            val adapter: android.widget.SimpleAdapter
    ) : android.widget.AdapterView.OnItemClickListener {
        override fun onItemClick(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
            if (classInfoList != null) {
                // The row position indexes classInfoList directly, because fillAdapterData builds
                // the rows in list order.
                val info = classInfoList!![position]

                // Closing any open editor first keeps settingDialog pointing at the only visible
                // dialog.
                if (settingDialog != null && settingDialog!!.isShowing) {
                    settingDialog!!.dismiss()
                }
                // The dialog receives the screen width and height in pixels.
                val dm = activity.resources.displayMetrics
                val dialog = SettingCurriculumTimeDialog(activity
                        , dm.widthPixels, dm.heightPixels
                        , resources.getString(R.string.setting))
                dialog.setTime(info.start_H, info.start_M, info.end_H, info.end_M)
                // The accept listener is bound to this dialog and this entity, so accepting writes
                // back to the row that was tapped.
                dialog.setOnAcceptButtonClickListener(AcceptClickListener(dialog, info, position))
                dialog.show()

                settingDialog = dialog
            }
        }

        private inner class AcceptClickListener(
                val dialog: SettingCurriculumTimeDialog
                , val info: ClassInfoEntity
                , val position: Int
        ) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // This changes the shared entity in place, so the new times affect the next
                // validation and the next submit. Nothing reaches the server until Save is tapped.
                info.start_H = dialog.startH
                info.start_M = dialog.startM
                info.end_H = dialog.endH
                info.end_M = dialog.endM

                // All rows are rebuilt from classInfoList, and then the adapter is told that its
                // backing list changed.
                fillAdapterData()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
