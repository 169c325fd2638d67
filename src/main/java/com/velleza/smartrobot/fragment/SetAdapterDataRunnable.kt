/*
 * Gives the given list to the adapter on the first entry of eduContentViews through setNewData.
 * Unlike the second-list runnable, it leaves the refresh spinner alone and expects that view and
 * its adapter to exist.
 */
package com.velleza.smartrobot.fragment

import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.entity.EduResource

class SetAdapterDataRunnable(private val fragment: EarlyEducationWithMoreFunctionsFragment,
                             private val list: List<EduResource>): Runnable {
    override fun run() {
        val mRecyclerView1 = fragment.eduContentViews[0] as RecyclerView
        val mAdapter1 = mRecyclerView1.adapter as BaseQuickAdapter<EduResource, BaseViewHolder>
        mAdapter1.setNewData(list)
    }
}
