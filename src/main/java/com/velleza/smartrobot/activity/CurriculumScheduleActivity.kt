/*
 * Shows a weekly timetable grid of eight lesson rows by seven weekdays, loads it from the server,
 * and writes it back after each edit. loadCurriculum fills classInfoList and the switch state.
 * buildCurriculumInfos turns each ClassInfoEntity into one CurriculumInfo per weekday for
 * CurriculumLayout. Grid taps slide in a time button for that lesson row, which opens
 * UpdateCurriculumTimeActivity; its result comes back through onActivityResult. Cell taps, long
 * presses and the toolbar switch edit classInfoList in place, and submitCurriculum posts the whole
 * list together with switchState. The list index is the lesson row, and it also indexes
 * lessonButtons.
 */
package com.velleza.smartrobot.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.ClassInfoEntity
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.BitmapUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.JsonUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.CurriculumLayout
import com.velleza.smartrobot.view.LoadingDialog
import com.velleza.smartrobot.view.StatedButton

import com.nineoldandroids.animation.ValueAnimator
import com.nineoldandroids.view.ViewHelper

import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CurriculumScheduleActivity : BaseActivity(),CompoundButton.OnCheckedChangeListener{

    /**
     * Holds 0 or 1: set from the switch or from the loaded "State" field, and sent back as "State"
     * on every submit.
     */
    private var switchState:Int = 0
    /**
     * Stays null on desktop robots, because only the non-desktop branch creates it; every later
     * use is null-guarded.
     */
    private var switchCompat: SwitchCompat? = null
    private var loadingDialog:LoadingDialog? = null

    private var serialNumber:String? = null
    /**
     * One entity per lesson row, in row order. Cells refer to entries by CurriculumInfo.lesson, so
     * the position in the list is the row number.
     */
    private var classInfoList:MutableList<ClassInfoEntity>? = ArrayList()
    /**
     * One time-range button per lesson row, indexed like classInfoList; the fixed size of 8
     * matches the row limit applied when the list is loaded.
     */
    private val lessonButtons = arrayOfNulls<StatedButton>(8)

    /**
     * Holds the submit call while it is in flight, so dismissing the loading dialog can cancel it;
     * result handlers reset it to null.
     */
    var requestCall:retrofit2.Call<*>? = null
    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }
    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle.setText(R.string.curriculum_schedule)
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        val contentView :View = View.inflate(this,R.layout.activity_curriculumschedule,null)
        contentView.setBackgroundColor(Color.WHITE)
        BitmapUtils.setViewBackgroundFromResource(contentView, R.drawable.curriculum_bg, false, 0, 0, null)
        setContentView(contentView)

        initToolbar2()
        resetToolbar(ContextCompat.getColor(activity,R.color.toolbar_bgcolor))

        // Replaces whatever sits in the toolbar's right-button container with the on/off switch.
        // Its listener is attached only after the loaded state has been applied.
        if(!isDesktopRobot){
            val parentGroup = AndroidUtils.getParentGroup(rightButton)
            parentGroup?.removeAllViews()

            switchCompat= SwitchCompat(activity)
            parentGroup?.addView(switchCompat,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        }


        findViewById<StatedButton>(R.id.btn_submit).setBackgroundResource(R.drawable.btn_rectangle_blue_gradient_round_corners)
        findViewById<StatedButton>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                submitCurriculum()
            }
        })
        //模拟创建8个默认的课程表实体类
       classInfoList?.let {
           // Seeds eight empty entities so list lookups and refreshButtonTimes have a row for
           // every button before the server answers.
           for(i in 0..7){
               it.add(ClassInfoEntity())
           }
       }
        // Each time button is 160x40 dp. It is placed over the grid later, in the posted runnable,
        // once cell sizes are known.
        val lesson_button_width = DensityUtils.dp2px(activity, 160f)
        val lesson_button_height = DensityUtils.dp2px(activity, 40f)

        val lesson_button_params = intArrayOf(lesson_button_width, lesson_button_height)

        //初始化各时间段对应的按钮
        for (i in lessonButtons.indices) {
            lessonButtons[i] = StatedButton(activity)
            lessonButtons[i]?.let {
                it.setLayoutParams(FrameLayout.LayoutParams(lesson_button_params[0], lesson_button_params[1]))
                it.setBackgroundResource(R.drawable.qipao)
                val right = activity.resources.getDrawable(R.drawable.arrow_right)
                right.setBounds(0, 0, right.intrinsicWidth, right.intrinsicHeight)
                it.setCompoundDrawables(null, null, right, null)
                it.setText(String.format("%02d:%02d ~ %02d:%02d", 0, 0, 0, 0))
                it.setGravity(Gravity.CENTER)
                // Buttons start invisible and fully transparent; showLessonButton fades and scales
                // them in on demand.
                it.setVisibility(View.INVISIBLE)
                ViewHelper.setAlpha(it, 0f)
                findViewById<FrameLayout>(R.id.mCurriculumLayoutContainer).addView(it)
                // Every button opens the same editor with the whole list and the current switch
                // state; request code 100 is the one onActivityResult checks.
                it.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        var intent = Intent(activity,UpdateCurriculumTimeActivity::class.java)
                        intent.putExtra("mClassInfoEntityList",classInfoList as? Serializable)
                        intent.putExtra("switch_state",switchState)
                        activity.startActivityForResult(intent,100)
                    }
                })
            }


        }


        findViewById<CurriculumLayout>(R.id.mCurriculumLayout).setOnLessonClickLestener(object :CurriculumLayout.OnLessonClickLestener{
            override fun onLessonClick(lesson: Int) {
                var hideLast = true
                // Acts as a toggle. Tapping the row that is already open just hides it. Tapping
                // another row hides the old button and shows the new one. With nothing open, the
                // tapped row is shown.
                if(selectedLesson != -1){
                    hideLast = selectedLesson ==lesson
                    hideLessonButton(selectedLesson)
                    if(hideLast){
                        return
                    }

                }
                showLessonButton(lesson)
            }

        })
        findViewById<CurriculumLayout>(R.id.mCurriculumLayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A tap elsewhere on the grid closes any open time button.
                if(selectedLesson != -1){
                    hideLessonButton(selectedLesson)
                }
            }
        })

        findViewById<CurriculumLayout>(R.id.mCurriculumLayout).setOnCurriculumClickLestener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The cell view's tag carries the CurriculumInfo entries for the tapped cell; the
                // dialog edits all of them together.
                val infos = v.tag as List<CurriculumLayout.CurriculumInfo>

                val curriculumInfoDialog = CurriculumInfoDialog(activity,findViewById(R.id.mCurriculumLayout),infos)
                curriculumInfoDialog.show()
            }

        })
        findViewById<CurriculumLayout>(R.id.mCurriculumLayout).setOnCurriculumDeleteLestener(object :View.OnLongClickListener{
            override fun onLongClick(v: View): Boolean {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.resources.getString(R.string.title_sure_to_delete))
                builder.setPositiveButton(activity.resources.getString(R.string.ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        @Suppress("UNCHECKED_CAST")
                        val infos = v.tag as List<CurriculumLayout.CurriculumInfo>
                        for (info in infos) {
                            classInfoList?.let {
                                // Deleting writes an empty name into each listed weekday slot of
                                // its lesson entity. The whole list is then submitted straight
                                // away, and the grid redraws when the submit succeeds.
                                val bean = it.get(info.lesson)
                                info.name = ""
                                setLessonInfo(bean, info)
                                it.set(info.lesson, bean)
                            }

                        }
                        submitCurriculum()
                    }
                })
                builder.setNegativeButton(activity.resources.getString(R.string.cancel), null)
                builder.show()
                return true
            }
        })

        loadCurriculum()



        // Runs after layout, when CurriculumLayout can report its header height, lesson column
        // width and row height.
        getContentView().post(object :Runnable{
            override fun run() {
                val WEEK_CELL_HEIGHT = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).weekDaysLayoutHeight
                val LESSON_CELL_WIDTH = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).lessonsLayoutWidth
                val CURRICULUM_CELL_HEIGHT = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).curriculumInfoHeight
                for (i in lessonButtons.indices) {
                    lessonButtons[i]?.let {
                        it.setTextColor(0xFF0B7079.toInt())
                        val params =it.layoutParams as FrameLayout.LayoutParams
                        // The button sits 12 px right of the lesson column, and its top centres it
                        // in row i. Example: header 60, row 80, button 40, i=2 gives 60 + 160 +
                        // (80 - 40)/2 = 240.
                        params.leftMargin = LESSON_CELL_WIDTH + 12
                        params.topMargin = (WEEK_CELL_HEIGHT + i * CURRICULUM_CELL_HEIGHT
                                + (CURRICULUM_CELL_HEIGHT - it.height) / 2).toInt()
                    }

                }
            }

        })




    }
    /**
     * Index of the lesson row whose time button is showing, or -1 when none is. dispatchTouchEvent
     * and the grid listeners read it.
     */
    private var selectedLesson = -1

    private fun showLessonButton(lesson: Int) {
        // Marks the row as selected before the animation starts, so taps during the 300 ms fade-in
        // are already handled as an open button.
        selectedLesson = lesson
        var animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(anim: ValueAnimator) {
                val alpha = anim.animatedValue as Float

                val lessonButton = lessonButtons[lesson]
                lessonButton?.let {
                    // Made visible on the first animation frame, while alpha is still near 0, so
                    // the button does not flash at full size.
                    if (it.getVisibility() === View.INVISIBLE) {
                        it.setVisibility(View.VISIBLE)
                    }
                    ViewHelper.setAlpha(it, alpha)
                    // A pivot at the left edge and vertical centre makes the button grow out
                    // rightward from the lesson column.
                    ViewHelper.setPivotX(it, 0f)
                    ViewHelper.setPivotY(it, (it.getMeasuredHeight()/2).toFloat())
                    ViewHelper.setScaleX(it, alpha)
                    ViewHelper.setScaleY(it, alpha)
                }

            }

        })

        animator.setDuration(300)
        animator.start()
    }

    private fun hideLessonButton(lesson: Int) {
        // Cleared at once rather than when the animation ends, so dispatchTouchEvent stops
        // intercepting touches right away.
        selectedLesson = -1
        var animator = ValueAnimator.ofFloat(1.0f, 0.0f)

        animator.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(anim: ValueAnimator) {
                val scale = anim.animatedValue as Float

                val lessonButton = lessonButtons[lesson]
                lessonButton?.let {

                    ViewHelper.setAlpha(it, scale)
                    ViewHelper.setPivotX(it, 0f)
                    ViewHelper.setPivotY(it,  (it.getMeasuredHeight()/2).toFloat())
                    ViewHelper.setScaleX(it, scale)
                    ViewHelper.setScaleY(it, scale)

                    // Hides the view once the animation reaches its end value 0, so the invisible
                    // button no longer takes clicks.
                    if (scale == 0f) {
                        it.setVisibility(View.INVISIBLE)
                    }
                }

            }

        } )

        animator.setDuration(300)
        animator.start()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Every toggle by the user is saved immediately. Programmatic changes in loadCurriculum
        // are made with the listener detached, so they do not submit.
        switchState = if (isChecked) 1 else 0
        submitCurriculum()
    }



    private fun submitCurriculum() {
        // The loading dialog is created once and reused. Dismissing it, whether by the user or by
        // a result handler, cancels any request still held in requestCall.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.setInfo(R.string.tips_submitting)
            loadingDialog?.setOnDismissListener(object:DialogInterface.OnDismissListener{
                override fun onDismiss(dialog: DialogInterface?) {
                    loadingDialog?.cancelAnim()
                    requestCall?.cancel()
                }
            })
        }

        loadingDialog?.show()

         // The body has "_id", which stays null until loadCurriculum's result handler stores the
         // serial number, plus the current Date, State, and the full lesson list serialised bean
         // by bean.
         this.requestCall = helper.execute(Api.SHX520SetClassInfo, object : ApiAction() {

            override fun createCall(api: Api?, c: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {
                callback?.init(false, String::class.java)
                val jsonObject = JSONObject()
                try {

                    jsonObject.put("_id", serialNumber)
                    jsonObject.put("Data", Date())
                    jsonObject.put("State", switchState)
                    val array = JSONArray()
                    classInfoList?.let {
                        for (bean in it) {
                            logger.debug(className, "添加课程表 bean=$bean")
                            array.put(JSONObject(JsonUtils.toJson(bean)))
                        }
                        jsonObject.put("SHX520_ClassInfoEntity", array)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Wraps the body under an "entity" key. If a JSONException is thrown, the object
                // built so far is still sent.
                val jsonStr = "{\"entity\":" + jsonObject.toString() + "}"
               return  manager.request(api?.name, false, jsonStr, c, callback)

            }

            override fun onError(e: Throwable?) {
                // Cleared before the dialog is dismissed, so the dismiss listener has no call to
                // cancel.
                requestCall = null
                runOnUiThread( object : Runnable {
                    override fun run() {
                        loadingDialog?.dismiss()
                    }
                })
            }

            override fun onResult(`object`: Any?, isSuccessed: Boolean) {
                // Reset before dismiss() for the same reason as in onError: the finished call must
                // not be cancelled by the dismiss listener.
                requestCall = null
                loadingDialog?.dismiss()
                if (isSuccessed) {
                    // The grid is redrawn from classInfoList only after the server accepts it, so
                    // local edits from the delete path show only once saved.
                    findViewById<CurriculumLayout>(R.id.mCurriculumLayout)?.clearAddButton()
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_successed)
                    classInfoList?.let {
                        val lessonInfos = buildCurriculumInfos(it)
                        findViewById<CurriculumLayout>(R.id.mCurriculumLayout)?.setData(lessonInfos)
                        findViewById<CurriculumLayout>(R.id.mCurriculumLayout)?.notifDataChanaged()
                    }

                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed)
                }
            }
        })
    }


        private fun loadCurriculum() {
            helper.execute(Api.SHX520GetClassInfo, object : ApiAction() {

                override fun createCall(api: Api?, c: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {
                    // The request names the current serial number, and the response is parsed as a
                    // Gson JsonObject.
                    callback?.init(false, JsonObject::class.java)
                    return  manager.request(api?.name, false,
                            "{'Serialnumber':'" + VellezaConfig.getCurrentSerialNumber() + "'}", c, callback)

                }

                override fun onResult(`object`: Any?, isSuccessed: Boolean) {
                    // Stored whether or not the request succeeded; submitCurriculum later sends it
                    // as "_id".
                    serialNumber = VellezaConfig.getCurrentSerialNumber()

                    if (isSuccessed) {
                        try {
                            val jsonObject = `object` as JsonObject
                            switchState = jsonObject["State"].asInt
                            switchCompat?.let {
                                // Detaching the listener while setting the checked state keeps
                                // setChecked from calling onCheckedChanged and re-submitting. Any
                                // value other than 1 shows as off.
                                it.setOnCheckedChangeListener(null)
                                when (switchState) {
                                    0 -> it.setChecked(false)
                                    1 -> it.setChecked(true)
                                    else -> it.setChecked(false)
                                }

                                it.setOnCheckedChangeListener(this@CurriculumScheduleActivity)
                            }


                            var classInfoJsonArray: JsonArray? = jsonObject["SHX520_ClassInfoEntity"].asJsonArray
                            classInfoJsonArray?.let {
                              val infoList: ArrayList<ClassInfoEntity>?  =Gson().fromJson<ArrayList<ClassInfoEntity>>(
                                      it,TypeToken.getParameterized(ArrayList::class.java,ClassInfoEntity::class.java).type) as ArrayList<ClassInfoEntity>?
                                infoList?.let {

                                    // Keeps at most the first eight rows so the list never
                                    // outgrows lessonButtons. A shorter list is kept as it is, and
                                    // fewer buttons get times.
                                    classInfoList = if (it.size > 8) it.subList(0,8) else it
                                }
                            }

                            classInfoList?.let {
                                val lessonInfos = buildCurriculumInfos(it)
                                findViewById<CurriculumLayout>(R.id.mCurriculumLayout).setData(lessonInfos)
                                findViewById<CurriculumLayout>(R.id.mCurriculumLayout).notifDataChanaged()
                            }

                        } catch (e: Exception) {
                            // Any failure here, such as a missing "State" key or a wrong cast, is
                            // handed to the action's onError instead of crashing. Rows already
                            // assigned stay in place.
                            onError(e)
                        }

                    }
                    // Runs on both success and failure; after a failure the buttons show the times
                    // of whatever list is current, which starts as the eight defaults.
                    refreshButtonTimes()

                }

            })

        }
    /**
     * Returns lessons.size × 7 cells, row-major. For example, eight lessons give 56 entries, and
     * row 2 on weekday 4 comes from getD5. Any reflection or cast failure returns null for the
     * whole grid.
     */
    private fun buildCurriculumInfos(lessons: List<ClassInfoEntity>): List<CurriculumLayout.CurriculumInfo>? {
        try {
            val lessonInfos = ArrayList<CurriculumLayout.CurriculumInfo>()
            // The weekday subjects are read through getD1 to getD7; index j in this array is
            // weekday j.
            val getMethods = arrayOfNulls<Method>(7)
            for (i in getMethods.indices) {
                getMethods[i] = ClassInfoEntity::class.java.getMethod("getD" + (i + 1))
            }

            //遍历课程
            var i = 0
            val size = lessons.size
            while (i < size) {
                val lesson = lessons[i]
                // Overwrites each entity's name with its 1-based row number, so later
                // serialisation sends "1" to "8".
                lesson.name=(i + 1).toString()
                //遍历一周
                var j = 0
                while (j < 7) {
                    // A null subject fails this cast, and the whole method then returns null.
                    val subject = getMethods[j]?.invoke(lesson) as String

                    val info = CurriculumLayout.CurriculumInfo()
                    // The lesson is the 0-based row, so it can index classInfoList and
                    // lessonButtons directly.
                    info.lesson = i
                    info.name = subject
                    info.weekday = j
                    lessonInfos.add(info)
                    j++
                }
                i++
            }

            return lessonInfos
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

     private fun refreshButtonTimes() {
        classInfoList?.let {
            // Uses the list index as the button index, which assumes the list has no more than
            // eight entries.
            for (i in 0 until it.size) {
                val info = it.get(i)
                val button = lessonButtons[i]
                button?.let{
                    // Zero-padded start and end times, for example 8, 0, 8, 45 gives "08:00 ~
                    // 08:45".
                    it.setText(String.format("%02d:%02d ~ %02d:%02d", info.getStart_H(), info.getStart_M(), info.getEnd_H(), info.getEnd_M()))
                }

            }
        }

    }


    /**
     * While a time button is open, a touch outside both the selected row and that button closes
     * the button and is consumed. Touches inside either one are dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (selectedLesson != -1) {
            val button = lessonButtons[selectedLesson]
            if (ev != null && button != null) {
                val curriculumLayoutLocationOnScreen =IntArray(2)
                findViewById<CurriculumLayout>(R.id.mCurriculumLayout).getLocationOnScreen(curriculumLayoutLocationOnScreen)

                val curriculumLayoutLeft = curriculumLayoutLocationOnScreen[0]
                val curriculumLayoutTop = curriculumLayoutLocationOnScreen[1]

                val WEEK_CELL_HEIGHT = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).weekDaysLayoutHeight
                val CURRICULUM_CELL_HEIGHT = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).curriculumInfoHeight
                val CURRICULUM_CELL_WIDTH = findViewById<CurriculumLayout>(R.id.mCurriculumLayout).curriculumInfoWidth

                val curriculumCellLeft = curriculumLayoutLeft + 2
                // Screen rectangle of the selected row, inset 2 px on each side. Example: layout
                // top 200, header 60, row 80, selected 1 gives top 200+60+80+2=342 and bottom
                // 342+80-4=418.
                val curriculumCellTop = (curriculumLayoutTop + WEEK_CELL_HEIGHT + selectedLesson * CURRICULUM_CELL_HEIGHT + 2).toInt()
                val curriculumCellRight = (curriculumCellLeft + CURRICULUM_CELL_WIDTH - 4).toInt()
                val curriculumCellBottom = (curriculumCellTop + CURRICULUM_CELL_HEIGHT - 4).toInt()
                val rawX = ev.getRawX().toInt()
                val rawY = ev.getRawY().toInt()

                //当前的触摸位置落在选中的课程区域
                val isCurriculumCellHint = curriculumCellLeft <= rawX && curriculumCellRight >= rawX && curriculumCellTop <= rawY && curriculumCellBottom >= rawY

                /**当前的触摸位置没有落在课程区域，需要进一步处理*/
                if (!isCurriculumCellHint) {
                    // Reuses the same array to receive the button's screen position.
                    button.getLocationOnScreen(curriculumLayoutLocationOnScreen)
                    val params = button.getLayoutParams() as FrameLayout.LayoutParams
                    //按钮的左上角坐标
                    val buttonLeft = curriculumLayoutLocationOnScreen[0]
                    val buttonTop = curriculumLayoutLocationOnScreen[1]
                    // The right and bottom edges come from the layout-param size, not the animated
                    // scale, so the hit box is the full button even mid-animation.
                    val buttonRight = buttonLeft + params.width
                    val buttonBottom = buttonTop + params.height

                    val isButtonHint = buttonLeft <= rawX && buttonRight >= rawX && buttonTop <= rawY && buttonBottom >= rawY
                    /**当前的触摸位置也没有落在按钮区域*/
                    if (!isButtonHint) {
                        // Consuming the touch means the tap that closes the button does not also
                        // reach the views below.
                        hideLessonButton(selectedLesson)
                        return true
                    }
                }
            }
        }


        return super.dispatchTouchEvent(ev)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 100 matches the one the time buttons use. Cancelled results and a null
        // intent leave the list untouched.
        if(requestCode==100 && resultCode ==  RESULT_OK){
            data?:return
            val serializableExtra = data.getSerializableExtra("mClassInfoEntityList")
            // Replaces the whole list with the edited copy but updates only the button labels; the
            // grid and the server are not touched here.
            classInfoList = serializableExtra as MutableList<ClassInfoEntity>
            refreshButtonTimes()
        }
    }

     private fun setLessonInfo(lesson: ClassInfoEntity, subject: CurriculumLayout.CurriculumInfo) {
        try {
            // The weekday is 0-based and the setters are 1-based, so weekday 0 writes setD1.
            // Reflection failures are printed and leave the entity unchanged.
            val setMethod = ClassInfoEntity::class.java.getMethod("setD" + (subject.weekday + 1), String::class.java)
            try {
                setMethod.invoke(lesson, subject.name)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    /**
     * Edits the name of one or more grid cells passed in as CurriculumInfo entries, showing the
     * time span of their lessons. Confirming changes classInfoList and the grid locally but does
     * not submit.
     */
    private inner class CurriculumInfoDialog(private val context: Context,private val layout: CurriculumLayout, private val mCurriculumInfos: List<CurriculumLayout.CurriculumInfo>) : Dialog(context, R.style.mCurriculumScheduleDialog), View.OnClickListener {
        //课程按钮
        private lateinit var deleteButton: StatedButton
        //确认按钮
        private lateinit var okButton: StatedButton
        //时间文本
        private lateinit var timeText: TextView
        //课程名称输入框
        private lateinit var nameEdit: EditText
        //各课程时间
        private lateinit var lessonList :MutableList<ClassInfoEntity>

        override fun onCreate(savedInstanceState: Bundle?) {
            // Window features must be requested before content is set, so this comes ahead of
            // super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_curriculuminfo)

            deleteButton = findViewById(R.id.btn_delete) as StatedButton
            okButton = findViewById(com.velleza.robot.mandi.R.id.btn_ok) as StatedButton
            timeText = findViewById(R.id.tv_time) as TextView
            nameEdit = findViewById(R.id.et_name) as EditText
            lessonList = ArrayList<ClassInfoEntity>()

            // Collects the entity for each cell's lesson row. If several cells share a row, that
            // entity is added more than once.
            for (item in mCurriculumInfos) {
                classInfoList?.let {
                    if(!it.isEmpty()){
                        val lesson = it.get(item.lesson)
                        lesson?.let { lessonList.add(lesson) }
                    }
                }
            }
            var firstLesson:ClassInfoEntity
            var lastLesson:ClassInfoEntity

            if(!lessonList.isEmpty()){
                firstLesson = lessonList.get(0)
                lastLesson = lessonList.get(lessonList.size - 1)
                // The span runs from the first collected lesson's start to the last one's end. It
                // is shown only when both hours are above zero; otherwise the text is hidden and
                // shrunk to 10 px.
                if(firstLesson.start_H > 0 && lastLesson.end_H > 0){
                    val timeText =String.format("%02d:%02d ~ %02d:%02d", firstLesson.start_H, firstLesson.start_M, lastLesson.end_H, lastLesson.end_M)
                    timeText.let {
                        this.timeText.text = it
                    }
                }else{
                    this.timeText.visibility =View.INVISIBLE
                    this.timeText.layoutParams.height =10
                }
            }else{
                this.timeText.visibility =View.INVISIBLE
                this.timeText.layoutParams.height =10
            }


            // Pre-fills the editor with the first cell's current name, so the dialog expects at
            // least one CurriculumInfo.
            nameEdit.setText(mCurriculumInfos[0].name)
            okButton.setOnClickListener(this)
            deleteButton.setOnClickListener(this)

            setCancelable(true)


        }

        override fun onClick(v: View) {
            val id = v.id
            when (id) {
                // This button only closes the dialog; deletion itself is done by the long-press
                // handler in the activity.
                R.id.btn_delete -> {
                    dismiss()
                }

                com.velleza.robot.mandi.R.id.btn_ok -> {
                    val name = nameEdit.text.toString()
                    // An empty name is refused with a toast and the dialog stays open.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(context, R.string.tips_name_can_not_be_null)
                        return
                    }
                    // Writes the new name into every selected cell's weekday slot. The list is
                    // then rebuilt into grid data, and the layout passed to the dialog is redrawn.
                    classInfoList?.let {
                        for ( info in mCurriculumInfos) {
                            val lesson = it.get(info.lesson)
                            info.name = name
                            setLessonInfo(lesson, info)
                            it.set(info.lesson, lesson)
                        }
                        val curriculumInfos = buildCurriculumInfos(it)
                        layout.setData(curriculumInfos)
                        layout.notifDataChanaged()
                    }
                    dismiss()

                }
            }
        }



    }




}
