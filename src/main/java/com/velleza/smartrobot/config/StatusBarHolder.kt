/*
 * Holds one activity's ImmersionBar: subclasses create it in applyStatusBar, and
 * destroyImmersionBar releases it and clears the reference.
 */
package com.velleza.smartrobot.config

import android.app.Activity

import com.gyf.barlibrary.ImmersionBar

open class StatusBarHolder(val activity: Activity) {
    var immersionBar: ImmersionBar? = null

    open fun applyStatusBar() {}

    fun destroyImmersionBar() {
        if (immersionBar != null) {
            immersionBar!!.destroy()
        }
        immersionBar = null
    }
}
