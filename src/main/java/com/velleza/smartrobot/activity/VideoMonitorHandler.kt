/*
 * Makes the robot action row invisible when views are set up; events fall through to the base
 * ActivityHandler handling.
 */
package com.velleza.smartrobot.activity

import android.view.View
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class VideoMonitorHandler(private val videoMonitorActivity: VideoMonitorActivity) : ActivityHandler() {
    override fun initViews() {
        AndroidUtils.makeInvisible(videoMonitorActivity.findViewById<View>(R.id.ll_robot_action))
    }
}
