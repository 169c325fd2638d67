/*
 * Turns off the refresh spinner. If the fragment has no view or no mRefreshLayout, running it does
 * nothing.
 */
package com.velleza.smartrobot.fragment

import android.support.v4.widget.SwipeRefreshLayout

import com.velleza.smartrobot.R

class StopRefreshDelayedRunnable(private val fragment: EarlyEducationWithMoreFunctionsFragment): Runnable {
    override fun run() {
        val view = fragment.view
        val mRefreshLayout = view?.findViewById(R.id.mRefreshLayout) as SwipeRefreshLayout?
        mRefreshLayout?.isRefreshing = false
    }
}
