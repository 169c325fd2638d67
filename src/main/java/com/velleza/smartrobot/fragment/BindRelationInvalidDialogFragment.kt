/*
 * Shows a full-screen dialog whose bottom panel holds a title, tips text, a code input with a get
 * button, and a confirm button, and returns the typed code to the caller. show() stores all
 * parameters in the arguments. onCreateView reads them back and calls createContentView with the
 * request code, which builds the panel only for titleViewId or tipsViewId. The get button hands
 * off to the overridable onBtnGetClick, whose callback restyles the button, clears the input and
 * starts timer. Confirm delivers the code through onActivityResult to the target fragment or the
 * activity, then dismisses, and onDestroyView cancels the timer.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils
import java.util.concurrent.atomic.AtomicReference

open class BindRelationInvalidDialogFragment : AppCompatDialogFragment() {

    /**
     * Request code from setTargetFragment, or from the "ReqCode" argument when that is 0.
     * onCreateView also passes it to createContentView as viewId, so it decides whether any panel
     * is built.
     */
    private var requestCode = 0
    private var title: String? = null
    private var tips: String? = null
    private var btnGetText: String? = null
    private var btnConfirmText: String? = null
    /**
     * Countdown created in createContentView and started only by the get-button callback.
     * onDestroyView cancels and clears it.
     */
    internal var timer: CountDownTimer? = null
    /**
     * Countdown length in seconds, read from "TimeoutInSecond", with 60 when the key is absent.
     */
    private var timeoutInSecond = 0
    /**
     * Dialog returned by onCreateDialog, held until onDestroy clears it.
     */
    private var createdDialog: Dialog? = null

    private var viewCache: HashMap<Any, Any>? = null

    companion object {

        /**
         * 收到的bind relation invalid code
         */
        val invalidCodeKey = "Key_InvalidCode"

        /**
         * Result-intent key under which the confirm button puts this fragment's whole arguments
         * bundle, so the receiver gets back the request code, texts and timeout passed to show().
         */
        val extraDataKey = "Key_ExtraData"

        /**
         * Ids given to the title and tips views. They are also the only viewId values for which
         * createContentView builds a panel.
         */
        @JvmStatic val titleViewId = 0xFF0001
        private val tipsViewId = 0xFF0002

        /**
         * Stores the parameters in the fragment's arguments, creating a bundle if none is set, so
         * onCreateView can read them back after recreation. With a target fragment, the dialog is
         * shown through that fragment's manager and the target also carries requestCode. Without
         * one, it uses the activity's support manager and requestCode travels only in the
         * "ReqCode" argument.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity,
                 requestCode: Int,
                 targetFragment: Fragment?,
                 title: String?,
                 tips: String?,
                 btnGetText: String?,
                 btnConfirmText: String?,
                 timeoutInSecond: Int,
                 bindRelationInvalidDialogFragment: BindRelationInvalidDialogFragment) {
            var args = bindRelationInvalidDialogFragment.arguments
            if (args == null) {
                args = Bundle()
            }

            args.putInt("ReqCode", requestCode)
            args.putString("Title", title)
            args.putString("Tips", tips)
            args.putString("BtnGetText", btnGetText)
            args.putString("BtnConfirmText", btnConfirmText)
            args.putInt("TimeoutInSecond", timeoutInSecond)
            bindRelationInvalidDialogFragment.arguments = args

            if (targetFragment != null) {
                bindRelationInvalidDialogFragment.setTargetFragment(targetFragment, requestCode)
            }

            bindRelationInvalidDialogFragment.show(if (targetFragment == null) activity.supportFragmentManager
            else targetFragment.fragmentManager, "BindRelationInvalidDialogFragment")
        }

        /**
         * Builds a state list in which each vararg entry is {stateSet, colorConfig}, where
         * colorConfig is {fill} or {fill, strokeColor, strokeWidth}. Any entry whose size is not 2
         * makes the whole call return null. A cornerRadii of size 1 rounds every corner equally,
         * size 8 is used as x/y pairs, and size 4 gives each corner the same x and y; any other
         * size leaves the corners square. StateListDrawable uses the first matching state set, so
         * entry order matters.
         */
        fun createStateDrawable(shape: Int,
                                cornerRadii: FloatArray?,
                                vararg stateValueAndConfigs: Array<IntArray>): TrackedStateDrawable? {
            val drawable = TrackedStateDrawable()
            for (stateValueAndConfig in stateValueAndConfigs) {
                if (stateValueAndConfig == null || stateValueAndConfig.size != 2) {
                    return null
                }

                val stateValue = stateValueAndConfig[0]
                val colorConfig = stateValueAndConfig[1]
                if (stateValue == null || colorConfig == null) {
                    return null
                }

                val subDrawable = GradientDrawable()
                subDrawable.shape = shape
                if (cornerRadii != null) {
                    if (cornerRadii.size == 1) {
                        subDrawable.cornerRadius = cornerRadii[0]
                    } else if (cornerRadii.size == 8) {
                        subDrawable.cornerRadii = cornerRadii
                    } else if (cornerRadii.size == 4) {
                        // Example: {0, r, r, 0} becomes {0, 0, r, r, r, r, 0, 0}. In
                        // GradientDrawable order (top-left, top-right, bottom-right, bottom-left),
                        // this rounds only the two right corners.
                        val realCornerRadii = FloatArray(8)
                        var i = 0
                        val length = cornerRadii.size
                        while (i < length) {
                            realCornerRadii[i * 2] = cornerRadii[i]
                            realCornerRadii[i * 2 + 1] = cornerRadii[i]
                            i++
                        }
                        subDrawable.cornerRadii = realCornerRadii
                    }
                }

                subDrawable.setColor(colorConfig[0])
                if (colorConfig.size >= 3) {
                    // setStroke takes the width first, so index 2 is the width and index 1 the
                    // color.
                    subDrawable.setStroke(colorConfig[2], colorConfig[1])
                }

                drawable.addState(stateValue, subDrawable)
            }
            return drawable
        }

        /**
         * StateListDrawable that also keeps its own list of every state set and drawable passed to
         * addState, in the order they were added.
         */
        class TrackedStateDrawable : StateListDrawable() {
            inner class TrackedState {
                private var stateSet: IntArray? = null
                private var drawable: Drawable? = null

                fun setStateSet(stateSet: IntArray) {
                    this.stateSet = stateSet
                }

                fun setDrawable(drawable: Drawable) {
                    this.drawable = drawable
                }
            }

            private val states: MutableList<TrackedState> = ArrayList()

            /**
             * Registers the pair with the platform list first, then records the same pair locally.
             */
            override fun addState(stateSet: IntArray, drawable: Drawable) {
                super.addState(stateSet, drawable)

                val trackedState = TrackedState()
                trackedState.setStateSet(stateSet)
                trackedState.setDrawable(drawable)
                states.add(trackedState)
            }
        }
    }

    fun getBtnGetText(): String? {
        return btnGetText
    }

    fun getTimer(): CountDownTimer? {
        return timer
    }

    /**
     * Hook run after the get button has disabled itself. An override does its work and calls
     * callback to switch the button to its reset look, clear the input and start timer. The base
     * version never calls callback.
     */
    open fun onBtnGetClick(btnGet: View, callback: () -> Unit) {
        context
    }

    /**
     * Uses setBackground from API 16 and the older setBackgroundDrawable below it.
     */
    fun setViewBackground(v: View, drawable: Drawable?) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.background = drawable
        } else {
            v.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Cancels the countdown together with the views, so no more ticks are delivered once they are
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        timer = null
        clearViewCache()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 3.0, 16dp gives 48.5
     * and so 48 px; at 1.5, 5dp gives exactly 8 px. Throws if the fragment has no context.
     */
    fun dpToPx(dp: Float): Int {
        val resources = context!!.resources
        return (resources.displayMetrics.density * dp + 0.5f).toInt()
    }

    /**
     * Builds the bottom panel, adds it to container itself and returns it. Any viewId other than
     * titleViewId or tipsViewId returns null and builds nothing. The layout listener, the timer
     * and the button handlers all capture views created here.
     */
    open fun createContentView(container: ConstraintLayout, viewId: Int): View? {
        if (viewId != titleViewId && viewId != tipsViewId) {
            return null
        }

        val padding = dpToPx(16f)

        val contentView = ConstraintLayout(context!!)
        contentView.setBackgroundColor(Color.WHITE)
        contentView.setPadding(padding, padding, padding, padding)
        if (Build.VERSION.SDK_INT >= 17) {
            contentView.setPaddingRelative(padding, padding, padding, padding)
        }
        contentView.setOnClickListener(HideKeyboardListener(contentView))
        // A width of 0 with both side edges pinned makes the panel fill the container's width.
        // Pinning only the bottom keeps it at the bottom edge.
        contentView.layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            //设置边缘约束
            leftToLeft = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID

            //设置边缘约束
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        container.addView(contentView)

        /////////软键盘压缩 Start
        val realScreenHeight = this.context!!.resources.displayMetrics.heightPixels
        val rectReusable = Rect()
        // On each layout, compares the visible frame's bottom with the screen height and treats
        // the gap as the keyboard height. Example: a screen of 1920 with a visible bottom of 1200
        // gives 720. A panel measured at 600 then gets bottomMargin 720, while a panel taller than
        // 720 is left in place.
        container.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val viewTreeObserver = container.viewTreeObserver
                // Skips the pass once the container's observer is no longer alive.
                if (!viewTreeObserver.isAlive) {
                    return
                }

                val dialog = this@BindRelationInvalidDialogFragment.dialog
                val window = dialog.window
                window.decorView.getWindowVisibleDisplayFrame(rectReusable)
                val contentLayoutParams =
                        contentView.layoutParams as ViewGroup.MarginLayoutParams
                if (rectReusable.bottom < realScreenHeight) {
                    val keyboardHeight =
                            realScreenHeight - rectReusable.bottom
                    if (keyboardHeight > contentView.measuredHeight) {
                        // Set only while the margin is still 0. Assigning layoutParams triggers
                        // another layout and this listener again, and the check stops the margin
                        // from being reapplied on every pass.
                        if (contentLayoutParams.bottomMargin == 0) {
                            contentLayoutParams.bottomMargin = keyboardHeight
                            // Goes through keepValue, which returns its argument unchanged unless
                            // a subclass overrides it.
                            contentView.layoutParams =
                                    keepValue(1, contentLayoutParams)
                        }
                    }
                } else {
                    // Likewise reset only when the margin is non-zero, so the relayout this causes
                    // does not repeat.
                    if (contentLayoutParams.bottomMargin != 0) {
                        contentLayoutParams.bottomMargin = 0
                        contentView.layoutParams = contentLayoutParams
                    }
                }
            }
        })
        /////////软键盘压缩 End

        //title
        val titleView = TextView(context!!)
        titleView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            //设置边缘约束
            leftToLeft = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID

            //设置垂直约束
            topToTop = ConstraintSet.PARENT_ID
        }
        // The tips view below is constrained to this id.
        titleView.id = titleViewId
        titleView.text = title
        titleView.textSize = 18f
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(Color.BLACK)
        contentView.addView(titleView)

        //Tips
        val tipsView = TextView(context!!)
        tipsView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            //设置边缘约束
            leftToLeft = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID

            //设置垂直约束
            topToBottom = titleViewId

            // Horizontal margins equal the panel padding. From API 17 the start and end margins
            // are set too, so right-to-left layouts get the same spacing.
            setMargins(padding, dpToPx(36f), padding, 0)
            if (Build.VERSION.SDK_INT >= 17) {
                marginEnd = padding
                marginStart = padding
            }
        }
        tipsView.id = tipsViewId
        tipsView.text = tips
        tipsView.textSize = 16f
        tipsView.setTextColor(Color.BLACK)
        contentView.addView(tipsView)

        val buttonRadius = dpToPx(5f).toFloat()
        val defBtnGetBackgroundColor = context!!.resources.getColor(R.color.colorPrimary)
        val defConfirmBackgroundColor = context!!.resources.getColor(R.color.cy_colorPrimaryDark)

        // Local id shared by the input and the views constrained to it: the get button overlays
        // its end edge and the confirm button sits below it.
        val inputViewId = 0xFF0003
        val inputText = EditText(context!!)
        inputText.layoutParams = ConstraintLayout.LayoutParams(0, dpToPx(45f)).apply {
            //设置边缘约束
            leftToLeft = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID

            //设置垂直约束
            topToBottom = tipsViewId
            topMargin = dpToPx(16f)
        }
        inputText.id = inputViewId
        inputText.textSize = 16f
        inputText.setTextColor(Color.BLACK)
        run {
            val inputDrawable = GradientDrawable()
            inputDrawable.shape = GradientDrawable.RECTANGLE
            inputDrawable.cornerRadius = buttonRadius
            val strokeWidth = 5
            // Kotlin reads this literal as a Long because it exceeds Int.MAX_VALUE, so it needs
            // toInt() before setStroke.
            val strokeColor = 0xff9b9b9b
            inputDrawable.setStroke(strokeWidth, strokeColor.toInt())

            setViewBackground(inputText, inputDrawable)
        }
        contentView.addView(inputText)

        // white text unless every channel of the button color is bright
        val buttonTextColor = AtomicReference<Int?>(Color.BLACK)
        // Example: a color whose red byte is 0x3F (63) passes this test and gets white text. The
        // result also colors the confirm button and is handed on through the AtomicReference to
        // CountdownTimer and ResetInputRunnable.
        if ((defBtnGetBackgroundColor shr 16 and 0xFF) <= 127 || (defBtnGetBackgroundColor shr 8 and 0xFF) <= 127 || (defBtnGetBackgroundColor and 0xFF) <= 127) {
            buttonTextColor.set(Color.WHITE)
        }
        val btnGet = Button(context!!)
        // A height of 0 with top and bottom pinned to the input makes the button exactly as tall
        // as the input, sitting over its end edge.
        btnGet.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0).apply {
            //设置垂直约束
            rightToRight = inputViewId
            endToEnd = inputViewId
            topToTop = inputViewId
            bottomToBottom = inputViewId
        }

        val buttonPaddingHor = dpToPx(4f)
        btnGet.setPadding(buttonPaddingHor, buttonPaddingHor, buttonPaddingHor, buttonPaddingHor)
        if (Build.VERSION.SDK_INT >= 17) {
            btnGet.setPaddingRelative(
                    buttonPaddingHor,
                    buttonPaddingHor,
                    buttonPaddingHor,
                    buttonPaddingHor
            )
        }
        btnGet.minWidth = dpToPx(48f)
        btnGet.textSize = 16f
        btnGet.text = btnGetText
        btnGet.gravity = Gravity.CENTER
        btnGet.setTextColor(buttonTextColor.get()!!)
        // The pressed entry comes first, so it wins over the not-pressed one; the minus sign on
        // state_pressed matches only when that state is absent. Both entries have size 2, so this
        // never returns null, which the !! passed to CountdownTimer depends on.
        val btnGetBackground = createStateDrawable(GradientDrawable.RECTANGLE,
                floatArrayOf(0f, buttonRadius, buttonRadius, 0f),
                arrayOf(intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(defConfirmBackgroundColor)),
                arrayOf(intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(defBtnGetBackgroundColor)))
        // Fixed-color background with the same right-side rounding, applied by the get-button
        // callback.
        val btnGetResetBackground = GradientDrawable()
        btnGetResetBackground.shape = GradientDrawable.RECTANGLE
        btnGetResetBackground.cornerRadii = floatArrayOf(0f, 0f, buttonRadius, buttonRadius, buttonRadius, buttonRadius, 0f, 0f)
        btnGetResetBackground.setColor(0xff959595.toInt())
        setViewBackground(btnGet, btnGetBackground)
        // Disables the button before onBtnGetClick runs, so further taps do nothing until
        // something enables it again.
        btnGet.setOnClickListener {
            it.isEnabled = false
            onBtnGetClick(it) {
                (it as Button).setTextColor(Color.BLACK)
                setViewBackground(it, btnGetResetBackground)
                inputText.setText(null as CharSequence?)
                getTimer()?.start()
            }
        }
        // The countdown runs timeoutInSecond * 1000 ms in 1 s steps, which is 60000 ms for the
        // default of 60. The product is computed as an Int, so values above 2147483 seconds wrap.
        timer = CountdownTimer(btnGet,
                btnGetBackground!!,
                (timeoutInSecond * 1000).toLong(),
                1000L,
                this,
                inputViewId,
                buttonTextColor,
                buttonRadius,
                defConfirmBackgroundColor,
                defBtnGetBackgroundColor,
                inputText)
        //按钮状态恢复
        btnGet.post(ResetInputRunnable(btnGet,
                buttonPaddingHor,
                btnGetResetBackground,
                this,
                inputViewId,
                buttonTextColor,
                buttonRadius,
                defConfirmBackgroundColor,
                defBtnGetBackgroundColor,
                inputText
        ))


        // Added after the input, so it is drawn on top of the input's end.
        contentView.addView(btnGet)

        val btnConfirm = Button(context!!)
        // Wrap-content width with both sides pinned centers the button under the input.
        btnConfirm.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(40f)).apply {
            //设置边缘约束
            leftToLeft = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID

            //设置垂直约束
            topToBottom = inputViewId
            topMargin = dpToPx(32f)
        }
        btnConfirm.textSize = 16f
        btnConfirm.text = btnConfirmText
        btnConfirm.gravity = Gravity.CENTER
        btnConfirm.setTextColor(buttonTextColor.get()!!)
        // Same colors as the get button, but the size-1 radius array rounds all four corners.
        val btnConfirmBackground = createStateDrawable(GradientDrawable.RECTANGLE,
                floatArrayOf(buttonRadius),
                arrayOf(intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(defConfirmBackgroundColor)),
                arrayOf(intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(defBtnGetBackgroundColor)))
        setViewBackground(btnConfirm, btnConfirmBackground)
        btnConfirm.setOnClickListener {
            val invalidCode = inputText.text.toString().trim()
            // An empty or whitespace-only code is ignored and the dialog stays open.
            if (invalidCode.isEmpty()) {
                return@setOnClickListener
            }

            val targetFragment = this@BindRelationInvalidDialogFragment.targetFragment
            val intent = Intent()
            intent.putExtra(invalidCodeKey, invalidCode)
            // Carries the whole arguments bundle, so the receiver can read ReqCode and the other
            // show() parameters.
            intent.putExtra(extraDataKey, this@BindRelationInvalidDialogFragment.arguments)

            if (targetFragment != null) {
                // viewId is the requestCode that onCreateView passed in, so the result arrives
                // under the same code as the request.
                targetFragment.onActivityResult(viewId, Activity.RESULT_OK, intent)
            } else {
                // Activity.onActivityResult is protected, so it is reached by reflection. Any
                // failure is only printed, and the dialog is still dismissed.
                try {
                    val method = Activity::class.java.getDeclaredMethod(
                            "onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                    if (method != null) {
                        method.isAccessible = true
                        method.invoke(activity, viewId, Activity.RESULT_OK, intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Allows state loss, so dismissing after the activity has saved its state does not
            // throw.
            this@BindRelationInvalidDialogFragment.dismissAllowingStateLoss()
        }
        contentView.addView(btnConfirm)

        return contentView
    }

    /**
     * Runs once the dialog exists. It makes the window full screen with a 50% dim and a
     * transparent background, so only the root layout and its panel show.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog.window!!
        val attributes = window.attributes
        attributes.dimAmount = 0.5f
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        window.attributes = attributes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // targetRequestCode is set only when show() had a target fragment; otherwise the "ReqCode"
        // argument supplies the code.
        requestCode = targetRequestCode

        val args = this.arguments
        if (args != null) {
            if (requestCode == 0) {
                requestCode = args.getInt("ReqCode")
            }
            btnGetText = args.getString("btnGetText")
            title = args.getString("Title")
            tips = args.getString("Tips")
            btnGetText = args.getString("BtnGetText")
            btnConfirmText = args.getString("BtnConfirmText")
            // A missing timeout defaults to 60 seconds.
            timeoutInSecond = args.getInt("TimeoutInSecond", 60)
        }

        // Adding and then removing a throwaway view makes container create layout params of its
        // own type. Without a container, plain params are used. Either way they are then set to
        // fill the parent.
        var layoutParams: ViewGroup.LayoutParams? = ViewGroup.LayoutParams(0, 0)
        if (container != null) {
            val dummyView = View(context!!)
            container.addView(dummyView)
            layoutParams = dummyView.layoutParams
            container.removeView(dummyView)
        }

        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

            val constraintLayout = ConstraintLayout(context!!)
            constraintLayout.layoutParams = layoutParams
            // Taps on the root outside the panel reach this listener, because the panel handles
            // its own clicks.
            constraintLayout.setOnClickListener(HideKeyboardOrDismissListener(constraintLayout, this))

            val dialog = this.dialog
            // Asks the window to resize when the soft keyboard opens.
            dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // A panel already added by createContentView has a parent and is not added twice. An
            // override may return an unattached view, which is added here.
            val contentView = createContentView(constraintLayout, requestCode)
            if (contentView != null && contentView.parent == null) {
                constraintLayout.addView(contentView)
            }
            return constraintLayout
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createdDialog = super.onCreateDialog(savedInstanceState)
        return createdDialog!!
    }

    override fun onDestroy() {
        super.onDestroy()
        createdDialog = null
        AndroidUtils.fixMemoryLeak()
    }

    /**
     * Identity hook that returns value unchanged. The panel's layout listener passes its params
     * through it with index 1 before assigning them, so an override can substitute them.
     */
    open fun <T> keepValue(index: Int, value: T): T = value

    /**
     * Empties viewCache if one exists. onDestroyView calls it after cancelling the timer.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
