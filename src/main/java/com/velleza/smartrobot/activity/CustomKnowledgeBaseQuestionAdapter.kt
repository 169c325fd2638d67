/*
 * Shows the list of questions for a knowledge base entry. Each newly inflated item view is wrapped
 * in a swipe menu with one delete button. As in the answer list, the inflating
 * createBaseViewHolder overload sets needsSwipeMenu and the view overload consumes it, so only
 * freshly inflated views are wrapped. convert makes row 0 the standard question, which cannot be
 * swiped, and numbers the other rows as similar questions. It also binds each row's delete button
 * to a RemoveItemClickListener.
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
 * 编辑问题的时候的列表adapter
 */
class CustomKnowledgeBaseQuestionAdapter(internal val activity: CustomKnowledgeBaseActivity, layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    /**
     * Set just before inflation is delegated, and cleared as soon as a view is wrapped.
     */
    private var needsSwipeMenu = false

    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
        needsSwipeMenu = true
        return super.createBaseViewHolder(parent, layoutResId)
    }

    override fun createBaseViewHolder(view: View?): BaseViewHolder {
        var itemView2: View? = view
        // 新建的item view包裹进侧滑菜单
        var builder: SwipeMenuBuilder? = null
        if (needsSwipeMenu && view != null) {
            // Layout params move from the content view to the wrapper so the row keeps its size.
            val layoutParams = view.layoutParams
            view.isClickable = true
            needsSwipeMenu = false
            builder = SwipeMenuBuilder().setContentView(view).build()
            // Hides the second menu button; right_menu_1 is the one bound in convert.
            builder?.setVisibility(R.id.right_menu_2, false)
            builder?.swipeMenuLayout?.layoutParams = layoutParams
        }
        // builder stays null when the flag was not set, and then the unwrapped view is used.
        if (builder != null) {
            builder?.swipeMenuLayout?.let {
                itemView2 = it
            }
        }
        return super.createBaseViewHolder(itemView2).apply {
            // Taps on itemContent go to the adapter's child click listener.
            addOnClickListener(R.id.itemContent)
        }
    }

    override fun convert(helper: BaseViewHolder?, content: String?) {
        helper?.apply {
            // Bind-time position, used for the swipe rule, the title and the delete listener.
            val position = layoutPosition
            val builder: SwipeMenuBuilder? = SwipeMenuBuilder.getSwipeMenuBuilder(itemView)
            //如果是第一个，不能左滑
            builder?.swipeMenuLayout?.setSwipeEnable(position != 0)


            builder?.setOnClickListener(R.id.right_menu_1,
                RemoveItemClickListener(position, this@CustomKnowledgeBaseQuestionAdapter, helper, content ?: "")
            )

            if (position != 0) {
                val tvTitle: TextView = this.getView(R.id.tv_title)
                // Position 2 fills the format with 2, so similar questions count from 1 in list
                // order.
                tvTitle.text = String.format(activity.getString(R.string.format_similar_question), position)
            } else {
                val tvTitle: TextView = this.getView(R.id.tv_title)
                tvTitle.setText(R.string.standard_question)
                val drawableLeft = ContextCompat.getDrawable(tvTitle.context, R.drawable.icon_question)
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            }

            val tvContent: TextView? = this.getView(R.id.tv_content)
            tvContent?.apply {
                text = content
                // Row 0 shows the hint for the standard question, and the other rows show the hint
                // for further questions.
                setHint(
                    if (position == 0)
                        R.string.tips_edit_question
                    else
                        R.string.tips_edit_other_question
                )
            }
        }
    }

}
