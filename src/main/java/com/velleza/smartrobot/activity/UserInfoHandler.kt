/*
 * Sets the target view's background to the given drawable when the event code equals that
 * drawable's resource id; other events return the target untouched.
 */
package com.velleza.smartrobot.activity

import android.view.View
import com.velleza.smartrobot.R

class UserInfoHandler(private val userInfoActivity: UpdateUserInfoActivity) : ActivityHandler() {
    override fun <T : Any?> handleEvent(eventType: Int, target: T): T {
        if (eventType == R.drawable.btn_rectangle_blue_gradient_round_corners) {
            (target as? View)?.apply {
                setBackgroundResource(eventType)
            }
        }
        return target
    }
}
