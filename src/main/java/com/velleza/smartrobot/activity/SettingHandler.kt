/*
 * Adjusts the settings screen per event. When the event code equals the blue gradient drawable's
 * resource id, that drawable becomes the target view's background, with a 32dp margin on each
 * side. When the code is one of the listed device types, the human induction row is hidden if it
 * is the target. handleEvent always returns the same target it received. initViews hides that row
 * as soon as the views are set up.
 */
package com.velleza.smartrobot.activity

import android.view.View
import android.view.ViewGroup
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils

class SettingHandler(private val settingActivity: SettingActivity) : ActivityHandler() {
    override fun <T : Any?> handleEvent(eventType: Int, target: T): T {
        // The drawable resource id doubles as the event code, and it is also the background
        // applied below.
        if (eventType == R.drawable.btn_rectangle_blue_gradient_round_corners) {
            (target as? View)?.apply {
                AndroidUtils.getParentGroup(this)
                setBackgroundResource(eventType)
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    AndroidUtils.setLeftMarginCompat(this, DensityUtils.dpToPx(settingActivity, 32f))
                    // Copies leftMargin as it stands after the previous call, so both sides match
                    // when that call set leftMargin.
                    AndroidUtils.setRightMarginCompat(this, this.leftMargin)
                }
            }
        } else if (eventType == VellezaConfig.SupportDeivceType.XiaoBaiRobot.type
                || eventType == VellezaConfig.SupportDeivceType.BalanceCarRobot.type
                || eventType == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type
                || eventType == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type
                || eventType == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.type
                || eventType == VellezaConfig.SupportDeivceType.SmartRobot_Mandi.type
                || eventType == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type
                || eventType == VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.type
        ) {
            (target as? View)?.apply({
                // Only the human induction row is hidden; any other view passed with a device-type
                // code is left as it is.
                if (this.id == R.id.rv_human_induction) {
                    (this).visibility = View.GONE
                }
            })
        }

        return target
    }

    override fun initViews() {
        AndroidUtils.hide(settingActivity.findViewById<View>(R.id.rv_human_induction))
    }
}
