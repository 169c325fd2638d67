/*
 * Shows a centred, dimmed dialog listing contact icon types in a three-column grid, each cell a
 * TextView with a scaled, press-aware icon above its label. Labels come from the user_type_56
 * string array, and icons come from a seven-entry drawable array indexed by the same position. A
 * tap packs the position into an Intent and delivers it as a RESULT_OK result, then dismisses the
 * dialog. The result goes to the target fragment when one is set, or else to the hosting activity.
 * The Key_ShowSelectHead argument decides whether the grid is wrapped under a title or used as the
 * root view. The nested decoration classes compute grid item offsets.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v4.view.ViewCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.carlos2927.java.memoryleakfixer.JavaReflectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.DrawableUtils
import com.velleza.smartrobot.utils.EdgeSpacingDecoration
import com.velleza.smartrobot.utils.AndroidUtils.fixMemoryLeak
import com.velleza.smartrobot.utils.substringBetween

/**
 * 联系人头像选择对话框。
 *
 */
class ContactIconSelectDialogFragment : AppCompatDialogFragment() {
    /**
     * Set in onAttach from the attaching context; stays null when that context is not an Activity.
     */
    private var activity: Activity? = null
    private var recyclerView: RecyclerView? = null
    private var dialog: Dialog? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = context as? Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs after onCreateDialog, so getDialog() already returns the dialog created there.
     */
    override fun onStart() {
        super.onStart()
        val window = getDialog().window
        val attributesLayoutParams = window.attributes
        //背景黑色半透明
        attributesLayoutParams.dimAmount = 0.5f
        //大小
        attributesLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //定位到中间
        attributesLayoutParams.gravity = Gravity.CENTER
        // A transparent window background lets the content view's rounded white shape show as the
        // dialog's visible outline.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = attributesLayoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = arguments
        // The flag defaults to false when there are no arguments or the key is absent.
        val showSelectHead = arguments?.getBoolean("Key_ShowSelectHead", false)?:false
        recyclerView = RecyclerView(context)
        recyclerView?.let {
            val layoutManager = GridLayoutManager(context, 3)
            it.layoutManager = layoutManager
            val proportionalDecoration = ProportionalGridDecoration(
                0,
                DensityUtils.dpToPx(context, 16f),
                showSelectHead
            )
            // Without a title wrapper the grid is the root view, so it carries the rounded
            // background itself; otherwise the wrapping LinearLayout carries it.
            if(!showSelectHead) {
                it.setBackgroundResource(R.drawable.shape_round_corners_rangle_white)
            }
            val padding = DensityUtils.dpToPx(context, 16f)
            it.setPadding(padding, padding, padding, padding)
            val decoration = ItemSpacingDecoration(padding, 0)
            it.addItemDecoration(decoration)

            // Indexed by adapter position, so the user_type_56 array must not have more than these
            // seven entries, or binding a later row throws ArrayIndexOutOfBoundsException.
            val typeDrawableArray = arrayOf(
                R.drawable.type_58_index01,
                R.drawable.type_58_index02,
                R.drawable.type_58_index03,
                R.drawable.type_58_index04,
                R.drawable.type_58_index05,
                R.drawable.type_58_index06,
                R.drawable.type_58_index07
            )
            // Declared before the local function so the function can capture it; it stays null
            // until the object expression below is assigned.
            var adapter: BaseQuickAdapter<String, BaseViewHolder>? = null
            fun bindDrawableAndText(textView: TextView, pos: Int){
                if(adapter==null) return
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds below
                // must be set first. For example, an icon with an intrinsic size of 50×40 becomes
                // 60×48.
                var drawable = DrawableUtils.createPressedStateDrawable(resources.getDrawable(typeDrawableArray[pos]))
                drawable.setBounds(
                    0,
                    0,
                    (drawable.intrinsicWidth * 1.2f).toInt(),
                    (drawable.intrinsicHeight * 1.2f).toInt(),
                )
                textView.setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
                // The label is the part of the item string that substringBetween picks with '@' as
                // its second delimiter.
                textView.text = adapter?.getItem(pos)?.substringBetween(secondChar = '@')
                textView.setTextColor(Color.BLACK)
                textView.gravity = Gravity.CENTER_HORIZONTAL
                textView.textSize = 16f
                textView.isClickable = true
            }
            // The layout id 0 is never inflated, because getItemView is overridden to build each
            // row view in code.
            adapter = object : BaseQuickAdapter<String, BaseViewHolder>(0,
                listOf(*resources.getStringArray(R.array.user_type_56))){
                override fun convert(helper: BaseViewHolder, item: String) {
                    val textView = helper.itemView as TextView
                    // The position is used for both the icon index and the label lookup, so each
                    // icon stays paired with the string at the same position.
                    bindDrawableAndText(textView, helper.layoutPosition)
                }
                public override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
                    val textView = TextView(context)
                    // MATCH_PARENT width makes the TextView fill its grid cell, so
                    // CENTER_HORIZONTAL centres the icon and label within the column.
                    textView.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                    )
                    return textView
                }
            }
            adapter.getItemView(0, null).apply {
                bindDrawableAndText(this as TextView, 0)
            }

            adapter.apply {
                // The clicked position is the value returned to the caller; for example, tapping
                // the second cell sends 1 under Key_ContactIconTypePosition.
                setOnItemClickListener { _, _, position ->
                    val data = Intent()
                    data.putExtra("Key_ContactIconTypePosition", position)

                    if(targetFragment!=null){
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            data
                        )
                    }else {
                        // Activity.onActivityResult is protected, so it is looked up by reflection
                        // and invoked on the attached context with a fixed request code. The safe
                        // call skips the invoke when the lookup returns null.
                        JavaReflectUtils
                            .getMethod(Activity::class.java, "onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                            ?.invoke(context, 16720717, Activity.RESULT_OK, data)
                    }
                    // The AllowingStateLoss variant lets the dismiss go through even when the host
                    // has already saved its state.
                    dismissAllowingStateLoss()
                }
            }
            it.adapter = adapter
        }

        // With the title, the grid sits below an 18sp heading inside a vertical, horizontally
        // centred LinearLayout.
        return if(showSelectHead) {
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.shape_round_corners_rangle_white)
                gravity = Gravity.CENTER_HORIZONTAL
                addView(TextView(context).apply {
                    textSize = 18f
                    setText(R.string.choose_head_icon)
                    setTextColor(Color.BLACK)
                    val padding = DensityUtils.dpToPx(context, 16f)
                    ViewCompat.setPaddingRelative(
                        this,
                        padding,
                        padding,
                        padding,
                        padding,
                    )
                }, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                addView(recyclerView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        } else {
            recyclerView
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The created dialog is kept so onDestroy can release it.
        dialog = super.onCreateDialog(savedInstanceState)
        return dialog!!
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog = null
        fixMemoryLeak()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 按列把水平间距按比例分到每个 item 的左右两侧。
     */
    class ProportionalGridDecoration(
            spaceBetween: Int, verticalSpacing: Int,
            val showSelectHead: Boolean
    ) : GridSpacingDecoration(3, spaceBetween, verticalSpacing, false) {

        /**
         * Every column gets a right offset of (column + 1) times the average, and its left offset
         * is horizontalSpacing minus column times the average. With spanCount 3 and
         * horizontalSpacing 30, the average is 20, so column 0 gets left 30 and right 20. Only
         * first-row items get a top offset.
         */
        override fun applyOffsets(outRect: Rect, pos: Int) {
            val remainder = pos % spanCount
            if (pos < spanCount) {
                outRect.top = offsets[1]
            }
            outRect.bottom =
                if ((pos + 1) % spanCount != 0) offsets[3] else verticalSpacing

            val average = ((spanCount - 1) * horizontalSpacing) * 1f / spanCount
            outRect.left = (horizontalSpacing - remainder * average).toInt()
            outRect.right = ((remainder + 1) * average).toInt()
        }
    }

    /**
     * Offsets depend only on the adapter position and spanCount, so the results assume every item
     * occupies exactly one span.
     */
    open class GridSpacingDecoration(
            val spanCount: Int, val horizontalSpacing: Int,
            val verticalSpacing: Int, private val isGridMode: Boolean
    ) : RecyclerView.ItemDecoration() {
        // 顺序为 左、上、右、下
        val offsets = arrayOf(0, 0, 0, 0)

        /**
         * Fills the offsets array in left, top, right, bottom order, with horizontalSpacing on
         * both sides and verticalSpacing above and below.
         */
        init {
            offsets[0] = horizontalSpacing
            offsets[1] = verticalSpacing
            offsets[2] = horizontalSpacing
            offsets[3] = verticalSpacing
        }

        open fun applyOffsets(outRect: Rect, pos: Int) {
            val column = pos % spanCount

            if (pos < spanCount) {
                outRect.top = offsets[1]
            }
            // Rows that are not in the last column take offsets[3], and last-column rows take
            // verticalSpacing.
            outRect.bottom = if ((pos + 1) % spanCount != 0) offsets[3] else verticalSpacing

            outRect.left = offsets[0]
            outRect.right = offsets[2]
        }

        override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State?
        ) {
            // item position
            val position = parent.getChildAdapterPosition(view)
            if (isGridMode) {
                applyOffsets(outRect, position)
            } else {
                // item column
                val column = position % spanCount
                // These two lines split horizontalSpacing across the columns. With spacing 48 and
                // three columns, column 0 gets 0/32, column 1 gets 16/16 and column 2 gets 32/0,
                // so every item gives up 32 pixels.
                outRect.left = column * horizontalSpacing / spanCount
                outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
                // Rows after the first get verticalSpacing above them, so no gap appears above the
                // first row.
                if (position >= spanCount) {
                    outRect.top = verticalSpacing // item top
                }
            }
        }
    }

    /**
     * In this dialog it receives the 16dp padding as spaceBetween and a topMargin of 0, and it
     * delegates all offset work to EdgeSpacingDecoration.
     */
    class ItemSpacingDecoration(spaceBetween: Int, topMargin: Int) :
        EdgeSpacingDecoration(spaceBetween, topMargin){

        override fun getItemOffsets(
            outRect: Rect?,
            view: View?,
            parent: RecyclerView?,
            state: RecyclerView.State?,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

}
