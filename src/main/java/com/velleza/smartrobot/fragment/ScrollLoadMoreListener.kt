/*
 * Scroll callback that switches the adapter to its load-more loading state whenever the scroll
 * view reports isCanPullUp.
 */
package com.velleza.smartrobot.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.velleza.smartrobot.view.ReboundScrollView

internal class ScrollLoadMoreListener(private val scrollView: ReboundScrollView
                             , private val adapter: BaseQuickAdapter<*, *>) : ReboundScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The check runs on every scroll change, so the call can repeat while the view stays
        // pulled up.
        if (scrollView.isCanPullUp) {
            adapter.notifyLoadMoreToLoading()
        }
    }
}
