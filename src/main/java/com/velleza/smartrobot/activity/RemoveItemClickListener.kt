/*
 * Click handler that removes the row at a fixed position from a question adapter, then shows the
 * add-row footer again while fewer than 8 rows remain.
 */
package com.velleza.smartrobot.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

internal class RemoveItemClickListener(
        private val position: Int,
        private val adapter: CustomKnowledgeBaseQuestionAdapter,
        private val holder: BaseViewHolder?,
        private val text: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A click on a holder that is no longer bound to any adapter position is ignored.
        if (holder != null && holder.adapterPosition == RecyclerView.NO_POSITION) return
        adapter.apply {
            this.remove(position)
            this.activity.questionView?.visibility = if (this.data.size >= 8) View.INVISIBLE else View.VISIBLE
        }
    }
}
