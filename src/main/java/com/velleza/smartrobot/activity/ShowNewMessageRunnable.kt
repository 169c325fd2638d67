/*
 * Shows or hides the new-message badge according to the flag computed by the loader. When shown,
 * the badge displays the unseen count, capped at "99+" above 99, so 150 shows 99+ and 99 shows 99.
 * Tapping it runs a listener that clears the count and reloads.
 */
package com.velleza.smartrobot.activity

import android.view.View
import com.coorchice.library.SuperTextView
import com.velleza.smartrobot.R

class ShowNewMessageRunnable(private val show: Boolean, private val activity: WeChatActivity) : Runnable {
    override fun run() {
        if (show) {
            activity.findViewById<SuperTextView>(R.id.tv_flag_new_message_received).text = if (activity.newMessageRange.count > 99) "99+" else activity.newMessageRange.count.toString()
            activity.findViewById<SuperTextView>(R.id.tv_flag_new_message_received).visibility = View.VISIBLE
            activity.findViewById<SuperTextView>(R.id.tv_flag_new_message_received).setOnClickListener(NewMessageClickListener(activity))
        } else {
            activity.findViewById<SuperTextView>(R.id.tv_flag_new_message_received).visibility = View.GONE
        }
    }
}
