/*
 * Runnable that computes a message's duration from the given text through the activity's
 * getDuration, stores it on the message, and then refreshes that message's row in the adapter.
 */
package com.velleza.smartrobot.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.utils.Schedulers

internal class MessageDurationTask(
    private val message: MG_UserMsgM,
    private val text: String,
    private val position: Int,
    private val adapter: WeChatActivity.MessageAdapter,
    private val holder: BaseViewHolder,
    private val message1: MG_UserMsgM
) : Runnable {

    override fun run() {
        adapter.activity.apply {
            message.duration = getDuration(text)
            // Only the adapter notification goes to the main scheduler, and run itself can execute
            // on any thread.
            Schedulers.mainScheduler.execute {
                adapter.notifyMessageChanged(message)
            }
        }
    }
}
