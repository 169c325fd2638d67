/*
 * Shows the list of answers while editing a knowledge base entry. Each newly inflated item view is
 * wrapped in a swipe menu whose only visible button deletes that row. The two createBaseViewHolder
 * overloads share the needsSwipeMenu flag: the inflating overload sets it, and the view overload
 * wraps the view and clears it. convert marks row 0 as the standard answer, which cannot be
 * swiped, and numbers the other rows. RemoveItemListener removes a row and updates the activity's
 * add-answer view against an eight-item cap.
 */
package com.velleza.smartrobot.activity

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.view.SwipeMenuBuilder

/**
 * 编辑答案的时候的列表adapter
 */
class CustomKnowledgeBaseAnswerAdapter(private val activity: CustomKnowledgeBaseActivity, layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    /**
     * True only between the inflating createBaseViewHolder call and the wrapping of its view, so
     * views that reach the single-argument overload by other paths are returned unwrapped.
     */
    private var needsSwipeMenu = false

    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
        needsSwipeMenu = true
        return super.createBaseViewHolder(parent, layoutResId)
    }

    override fun createBaseViewHolder(view: View?): BaseViewHolder {
        var itemView2: View? = view
        if (needsSwipeMenu && view != null) {
            // The content view's layout params are read before wrapping and moved to the swipe
            // layout, so the wrapper takes the size that the row layout asked for.
            val layoutParams = view.layoutParams
            view.isClickable = true
            needsSwipeMenu = false
            val builder: SwipeMenuBuilder? = SwipeMenuBuilder().setContentView(view).build()

            // Only right_menu_1 is used, as the delete button bound in convert.
            builder?.setVisibility(R.id.right_menu_2, false)

            builder?.swipeMenuLayout?.layoutParams = layoutParams

            // If build gives no builder or no swipe layout, the plain view is kept.
            builder?.swipeMenuLayout?.run {
                itemView2 = this
            }
        }
        return super.createBaseViewHolder(itemView2).apply {
            // Registers itemContent as a child click target, so taps on it reach the adapter's
            // child click listener.
            addOnClickListener(R.id.itemContent)
        }
    }

    override fun convert(helper: BaseViewHolder?, content: String?) {
        helper?.apply {
            // layoutPosition is the position at bind time; it decides the swipe rule and the
            // label, and it is captured by the delete listener.
            val position = layoutPosition

            val builder: SwipeMenuBuilder? = SwipeMenuBuilder.getSwipeMenuBuilder(itemView)
            //如果是第一个，不能左滑
            builder?.swipeMenuLayout?.setSwipeEnable(position != 0)

            builder?.setOnClickListener(
                R.id.right_menu_1,
                RemoveItemListener(position, this@CustomKnowledgeBaseAnswerAdapter, helper, content)
            )

            if (position != 0) {
                val tvTitle: TextView = this.getView(R.id.tv_title)
                // For position 3 the format string receives 3, so similar answers are numbered
                // from 1 in list order.
                tvTitle.text = String.format(activity.getString(R.string.format_similar_answer), position)
                val drawableLeft = ContextCompat.getDrawable(tvTitle.context, R.drawable.icon_answer)
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            } else {
                val tvTitle: TextView = this.getView(R.id.tv_title)
                tvTitle.setText(R.string.standard_answer)
                val drawableLeft = ContextCompat.getDrawable(tvTitle.context, R.drawable.icon_answer)
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            }

            val tvContent: TextView? = this.getView(R.id.tv_content)
            tvContent?.apply {
                text = content
                // Row 0 shows the standard-answer hint, and the other rows show the hint for
                // further answers.
                setHint(
                    if (position == 0)
                        R.string.tips_edit_answer
                    else
                        R.string.tips_edit_other_answer
                )
            }
        }
    }

    /**
     * 删除自定义答案回调接口
     */
    class RemoveItemListener(
        private val position: Int,
        private val adapter: CustomKnowledgeBaseAnswerAdapter,
        private val holder: BaseViewHolder?,
        private val content: String?
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {

            // If the holder is null, currentPosition is null and the check below does not stop the
            // removal.
            val currentPosition = holder?.adapterPosition

            // -1 means the holder no longer has an adapter position, for example while its row is
            // being removed, so the click is ignored.
            if (currentPosition == -1) return

            // Removes the row at the position captured when it was bound.
            adapter.remove(position)

            val tvAddAnswer: TextView? = adapter.activity.answerView
            // The add view hides once the list holds 8 or more answers; removing one from 8 leaves
            // 7 and shows it again.
            tvAddAnswer?.run { visibility = if (adapter.data.size >= 8) View.INVISIBLE else View.VISIBLE }
        }

    }

}
