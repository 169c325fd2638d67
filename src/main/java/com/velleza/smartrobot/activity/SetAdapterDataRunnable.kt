/*
 * Replaces the adapter's whole data set with the given list; the loader posts it through the main
 * scheduler.
 */
package com.velleza.smartrobot.activity

import com.velleza.smartrobot.push.MG_UserMsgM

class SetAdapterDataRunnable(private val data: List<MG_UserMsgM>, private val activity: WeChatActivity) : Runnable {
    override fun run() {
        activity.adapter!!.setNewData(data)
    }
}
