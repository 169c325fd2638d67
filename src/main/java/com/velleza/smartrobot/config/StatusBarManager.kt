/*
 * Gives the three supported video activities an immersive full-screen bar through two Activity
 * extensions, backed by a file-level map that holds one StatusBarHolder per activity.
 * attachStatusBar builds and applies a holder only the first time it sees a supported activity.
 * detachStatusBar destroys that holder's ImmersionBar and drops the entry, so the two calls are
 * meant to be paired for each instance.
 */
@file:JvmName("ActivityConfig")

package com.velleza.smartrobot.config

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.gyf.barlibrary.ImmersionBar
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.JiaYuanVideoMonitorActivity
import com.velleza.smartrobot.activity.VideoMonitorActivity
import com.velleza.smartrobot.utils.AndroidUtils
import com.yzx.im_demo.VideoConverseActivity

/**
 * Keyed by the Activity instance itself, and each entry keeps its activity referenced until
 * detachStatusBar removes it.
 */
private val statusBarHolders = mutableMapOf<Activity, StatusBarHolder>()

/**
 * attachStatusBar returns early for any activity that is not one of these three types.
 */
private fun isSupportedActivity(activity: Activity): Boolean {
    return activity is VideoMonitorActivity || activity is VideoConverseActivity ||
            activity is JiaYuanVideoMonitorActivity
}

fun Activity.attachStatusBar() {
    if (!isSupportedActivity(this)) {
        return
    }
    // 新创建的Activity
    if (!statusBarHolders.containsKey(this)) {
        val holder = object : StatusBarHolder(this) {
            override fun applyStatusBar() {
                immersionBar = ImmersionBar.with(activity)
                    .fullScreen(true)
                    .fitsSystemWindows(false) // 取消系统窗口偏移，使用setPadding，滚动的视图需要设置clipToPadding为false
                    .transparentBar()
                    .statusBarDarkFont(false, 0.75f)
                    .flymeOSStatusBarFontColorInt(-0x70000001)
                immersionBar?.init()
                // 先消除系统窗口偏移
                val mContentView = AndroidUtils.getContentChild(activity)
                mContentView?.let {
                    it.setPadding(
                        it.paddingLeft,
                        it.paddingTop,
                        it.paddingRight,
                        it.paddingBottom)
                }

                // Layout changes happen only when the device reports a navigation bar.
                // JiaYuanVideoMonitorActivity matches neither branch, so it gets the bar settings
                // but no padding or margin changes.
                if (ImmersionBar.hasNavigationBar(activity)) {
                    when(activity) {
                        is VideoMonitorActivity -> {
                            val mLlVideoFunction = activity.findViewById<View>(R.id.ll_video_function)
                            mLlVideoFunction?.let {
                                it.setPadding(
                                    it.paddingLeft,
                                    it.paddingTop,
                                    it.paddingRight,
                                    ImmersionBar.getNavigationBarHeight(activity))
                            }
                        }
                        is VideoConverseActivity -> {
                            val mLlVideoFunction = activity.findViewById<View>(R.id.ll_video_call)
                            mLlVideoFunction?.let {
                                it.setPadding(
                                    it.paddingLeft,
                                    it.paddingTop,
                                    it.paddingRight,
                                    ImmersionBar.getNavigationBarHeight(activity))
                            }

                            val mVideoInfoContainer = activity.findViewById<View>(R.id.mVideoInfoContainer)
                            mVideoInfoContainer?.let {
                                // Precondition: this view's layout params must be
                                // MarginLayoutParams, or the cast throws.
                                val layoutParam = it.layoutParams as ViewGroup.MarginLayoutParams
                                // Adds to the top margin rather than setting it, which pushes the
                                // info container below the status bar. It runs once per activity
                                // because each holder is built once.
                                layoutParam.topMargin += ImmersionBar.getStatusBarHeight(activity)
                            }
                        }
                    }
                }
            }
        }
        // The holder is stored before it is applied, so a repeated attach for the same activity
        // finds the entry and does nothing.
        statusBarHolders[this] = holder
        holder.applyStatusBar()
    }
}

fun Activity.detachStatusBar() {
    // For an activity that was never attached, both lines do nothing.
    statusBarHolders[this]?.destroyImmersionBar()
    // Dropping the entry lets a later attachStatusBar on the same instance build a fresh holder.
    statusBarHolders.remove(this)
}
