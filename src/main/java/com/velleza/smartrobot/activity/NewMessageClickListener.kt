/*
 * Hides the new-message badge when tapped. It resets the unseen range while holding the shared
 * lock, so a loader running under the same lock never sees a half-cleared range. Then it reloads a
 * page of pageSize through updateMessage.
 */
package com.velleza.smartrobot.activity

import android.view.View
import com.coorchice.library.SuperTextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class NewMessageClickListener(private val activity: WeChatActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        activity.findViewById<SuperTextView>(R.id.tv_flag_new_message_received).visibility = View.GONE
        AndroidUtils.runSynchronized(activity.lockObject) {
            activity.newMessageRange.count = 0
            activity.newMessageRange.endTime = ""
            activity.newMessageRange.startTime = ""
        }
        activity.updateMessage {
            activity.isSyncing = false
            activity.loadPage(activity.pageSize)
        }
    }
}
