/*
 * Receiver for the chat screen that acts only on voice broadcasts. With no current user it
 * finishes the activity. It queues a load from the intent's earliest message id only when the
 * sender equals the current serial number and the receiver equals the user's login name.
 */
package com.velleza.smartrobot.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velleza.smartrobot.config.VellezaConfig

class WeChatActivityMessageReceiver(private val activity: WeChatActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isVoice = intent.getBooleanExtra("IsVoice", false)
        if (!isVoice) return
        val sender = intent.getStringExtra("Sender")
        val receiver = intent.getStringExtra("Receiver")
        val earliestMessageId = intent.getStringExtra("EarliestMessageId")

        val user = VellezaConfig.getCurrentUser()
        if (user == null) {
            activity.finish()
            return
        }
        val serialNumber = VellezaConfig.getCurrentSerialNumber()
        if (sender != null
            && VellezaConfig.getCurrentSerialNumber() != null
            && receiver != null
            && serialNumber == sender
            && receiver == user.loginName) {
            // The load is marked as coming from a new message before it loads from that id.
            activity.enqueueLoad { activity.run {
                setFromNewMessage(true)
                loadMessagesFrom(earliestMessageId)
            }}
        }
    }
}
