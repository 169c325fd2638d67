/*
 * Sets up the main screen's bottom tab bar, and swaps the four-page layout for a two-page one when
 * no matching device is bound. initViews gives tab buttons 0 and 3 pressed and normal drawables
 * and text colours, then shifts tab 3's grandparent container down. It then asks
 * DeviceSupportHelper about the current user, and on false clears the stored CurDeviceBind and
 * does the swap. onDeviceBound does the same swap when it gets a non-null bind. Both methods
 * change mainActivity.fragments only while it holds exactly 4 entries, and leave it with 2, so the
 * swap runs at most once.
 */
package com.velleza.smartrobot.activity

import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.velleza.smartrobot.DeviceSupportHelper
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Device_Bind
import com.velleza.smartrobot.fragment.HomeFragmentMandi
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.view.StatedButton

class MainTabsHandler(private val mainActivity: MainActivity) : ActivityHandler() {
    override fun <T : Any?> handleEvent(eventType: Int, target: T): T {
        return super.handleEvent(eventType, target)
    }

    override fun initViews() {
        val selectedColor = 0xFFB0B2BF.toInt()
        val unselectedColor = 0xFF9C59FD.toInt()
        // Tabs 0 and 3 must be StatedButton instances, and each drawable must be a BitmapDrawable,
        // or these casts throw.
        val homePage = mainActivity.tabButtons[0] as StatedButton
        homePage.setLayerDownDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.home_new_click) as BitmapDrawable)
        homePage.setLayerUpDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.home_new) as BitmapDrawable)
        AndroidUtils.setTextColorStates(homePage, selectedColor, unselectedColor)
        val my = mainActivity.tabButtons[3] as StatedButton
        my.setLayerDownDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.my_new_click) as BitmapDrawable)
        my.setLayerUpDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.my_new) as BitmapDrawable)
        AndroidUtils.setTextColorStates(my, selectedColor, unselectedColor)
        // Walks up two levels from the tab button, so the margin applies to its whole tab cell,
        // not the button itself.
        val p = AndroidUtils.getParentGroup(my)
        val pp = if (p != null) AndroidUtils.getParentGroup(p) else null
        val layoutParams = pp?.layoutParams
        // Only MarginLayoutParams have a bottomMargin; any other params type, or a missing
        // grandparent, leaves the layout untouched.
        if (layoutParams is ViewGroup.MarginLayoutParams)
            layoutParams.bottomMargin = -DensityUtils.dpToPx(mainActivity, 16f)
        val bound = DeviceSupportHelper.query(4, true, VellezaConfig.getCurrentUser())
        if (!bound) {
            VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind, null);
            // The size-4 check blocks a second swap, because the array shrinks to 2 below.
            if (mainActivity.fragments.size == 4) {
                val ft = mainActivity.supportFragmentManager.beginTransaction()
                ft.remove(mainActivity.fragments[0])
                ft.remove(mainActivity.fragments[1])
                ft.remove(mainActivity.fragments[2])
                // Slot 2 is overwritten before the copy, so [A, B, C, D] becomes [new
                // HomeFragmentMandi, D]: A, B and C are removed and only the new fragment is
                // added.
                mainActivity.fragments[2] = HomeFragmentMandi()
                ft.add(R.id.container, mainActivity.fragments[2])
                mainActivity.fragments = arrayOf(mainActivity.fragments[2], mainActivity.fragments[3])
                val hideControl = mainActivity.tabButtons[1]
                // Hides the grandparent of tabs 1 and 2, so the whole tab cell disappears and only
                // tabs 0 and 3 remain.
                AndroidUtils.getParentGroup(hideControl)?.let { AndroidUtils.getParentGroup(it) }?.visibility = View.GONE //底部按钮
                val rcControl = mainActivity.tabButtons[2]
                AndroidUtils.getParentGroup(rcControl)?.let { AndroidUtils.getParentGroup(it) }?.visibility = View.GONE //底部按钮
                // Index 0 is now the new home fragment.
                ft.show(mainActivity.fragments[0])
                AndroidUtils.commitTransaction(ft, mainActivity.supportFragmentManager)
            }
        }
    }

    override fun onDeviceBound(bind: Device_Bind?) {
        if (bind != null && mainActivity.fragments.size == 4) {
            val ft = mainActivity.supportFragmentManager.beginTransaction()
            ft.remove(mainActivity.fragments[0])
            ft.remove(mainActivity.fragments[1])
            ft.remove(mainActivity.fragments[2])
            mainActivity.fragments[2] = HomeFragmentMandi()
            ft.add(R.id.container, mainActivity.fragments[2])
            mainActivity.fragments = arrayOf(mainActivity.fragments[2], mainActivity.fragments[3])
            val rcControl = mainActivity.tabButtons[2]
            val hideControl = mainActivity.tabButtons[1]
            AndroidUtils.getParentGroup(hideControl)?.let { AndroidUtils.getParentGroup(it) }?.visibility = View.GONE //底部按钮
            AndroidUtils.getParentGroup(rcControl)?.let { AndroidUtils.getParentGroup(it) }?.visibility = View.GONE //底部按钮
            // Old tab 3 is index 1 in the shrunk array. A user who was on tab 3 keeps seeing that
            // fragment, and anyone else sees the new home fragment.
            ft.show(mainActivity.fragments[if (mainActivity.currentTabIndex == 3) 1 else 0])
            // Commits synchronously and does not throw if the activity state is already saved,
            // since this callback can arrive at any time.
            ft.commitNowAllowingStateLoss()
        }
    }
}
