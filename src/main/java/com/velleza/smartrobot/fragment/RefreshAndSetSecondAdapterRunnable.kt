/*
 * Posted work that ends the pull-to-refresh spinner, then gives new data to the adapter on the
 * second entry of eduContentViews. The spinner is stopped first, and only if the fragment still
 * has a view. setNewData replaces that adapter's list with the given one.
 */
package com.velleza.smartrobot.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.entity.EduResource

class RefreshAndSetSecondAdapterRunnable(private val fragment: EarlyEducationWithMoreFunctionsFragment,
                                         private val list: List<EduResource>): Runnable {
    override fun run() {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
        val mRecyclerView2 = fragment.eduContentViews[1] as RecyclerView?
        val mAdapter2 = mRecyclerView2?.adapter as BaseQuickAdapter<EduResource, BaseViewHolder>
        mAdapter2?.setNewData(list)
    }
}
