/*
 * Hides buttons on the Me screen. refreshContent hides device management and data statistics, and
 * hides messages only when no device is current. updateViewByType hides data statistics for id 1.
 */
package com.velleza.smartrobot.fragment

import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.utils.AndroidUtils

class MeFragmentHelper(private val meFragment: MeFragment) : FragmentHelper() {
    override fun refreshContent() {
        if (VellezaConfig.getCurrentDevice() == null) {
            AndroidUtils.hide(meFragment.messagesButton)
        }
        AndroidUtils.hide(meFragment.deviceManageButton)
        AndroidUtils.hide(meFragment.dataStatisticsButton)
    }

    override fun updateViewByType(viewId: Int, target: Any) {
        when (viewId) {
            1 -> AndroidUtils.hide(meFragment.dataStatisticsButton)
        }
    }
}
