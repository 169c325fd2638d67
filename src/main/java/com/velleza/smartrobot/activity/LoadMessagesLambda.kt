/*
 * Waits on the lock object it is handed, and once woken while the activity is still updating, it
 * refreshes the chat list. In voice mode it sends the pending voice message and merges the
 * received range into the activity's new-message range. When the list is empty it reloads up to 50
 * voice messages from the database. It then posts either a new-message badge or a direct page
 * reload. Outside voice mode it only reloads from the last position. Finally it clears the syncing
 * flag and the pending id.
 */
package com.velleza.smartrobot.activity

import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.utils.Schedulers
import com.velleza.smartrobot.R
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class LoadMessagesLambda(private val activity: WeChatActivity) : (Any) -> (Unit) {
    /**
     * wait() throws IllegalMonitorStateException unless the caller holds this object's monitor, so
     * it must run inside a block synchronized on the same object that UpdateMessageLambda and
     * OnDestroyNotifier call notifyAll on.
     */
    override fun invoke(it: Any) {
        (it as java.lang.Object).wait()
        BaseActivity.logger.info("test", "子线程开始更新...")
        // A wake-up after isUpdating was cleared returns without touching the list or the flags
        // below.
        if (!activity.isUpdating) {
            return
        }
        val sender = VellezaConfig.getCurrentSerialNumber()
        val receiver = VellezaConfig.getCurrentUser().loginName

        if (activity.isVoiceMode) {
            val pendingId = activity.pendingId!!
            // sendVoiceMsg receives this empty range, and whatever count and times it holds
            // afterwards are merged below.
            val receivedRange = WeChatActivity.NewMessageRange(0L, "", "")
            /** 先发送录音数据*/
            activity.sendVoiceMsg(pendingId, receivedRange, sender, receiver)
            var isRefresh: Boolean? = null
            activity.adapter!!.data?.apply {
                // An empty list resets the unseen range and forces the database reload further
                // down.
                if (size == 0) {
                    isRefresh = true
                    activity.newMessageRange.count = 0
                    activity.newMessageRange.endTime = ""
                    activity.newMessageRange.startTime = ""
                } else {
                    run {
                        // If unseen messages already exist, the newest shown message's time is
                        // compared with the stored range end. If the list already goes past that
                        // end, the received range replaces the old one; otherwise its count is
                        // added and its end adopted. For example, a stored count of 3 ending
                        // 10:00, a last shown message at 09:59 and a received count of 2 ending
                        // 10:05 give a count of 5 ending 10:05. A parse failure, or a null parse
                        // hitting !!, is caught and leaves the range unchanged.
                        if (activity.newMessageRange.count > 0) {
                            try {
                                val newMessageDateTime = this[size - 1].CreateTime.time
                                val receiveDateTime = VellezaConfig.UtcSimpleDateFormat.get()?.parse(activity.newMessageRange.endTime)?.time
                                if (newMessageDateTime > receiveDateTime!!) {
                                    activity.newMessageRange = receivedRange
                                } else {
                                    activity.newMessageRange.count += receivedRange.count
                                    activity.newMessageRange.endTime = receivedRange.endTime
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            activity.newMessageRange = receivedRange
                        }
                    }
                    isRefresh = false
                }
            }
            // Only the empty-list case queries the database. It fetches voice messages between the
            // two parties created no earlier than the pending message, newest first and limited to
            // 50, then reverses them to oldest-first before setting them on the main thread.
            if (isRefresh!!) {
                val list = activity.genericDao?.findList(MG_UserMsgM::class.java,
                        "select * from MG_UserMsgM where  SMARTROBOT_Desc = '[SHX520_434B_Voice]' and ((SMARTROBOT_From = ? and SMARTROBOT_To = ?) or " +
                                "(SMARTROBOT_From = ? and SMARTROBOT_To = ?))" +
                                " and SMARTROBOT_CreateTime >= (select SMARTROBOT_CreateTime from MG_UserMsgM where _id = ?) " +
                                " order by SMARTROBOT_CreateTime  desc limit 50", arrayOf(sender, receiver, receiver, sender, pendingId))
                list?.let {
                    it.reverse()
                    Schedulers.mainScheduler.execute(SetAdapterDataRunnable(it, activity))
                }
            }
            val lastCompletelyVisibleItemPosition = (activity.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            // The badge is shown only while unseen messages exist and the user is scrolled away
            // from the last item. For example, 12 items with last fully visible position 11 means
            // the view is at the bottom, so no badge is shown and a page is loaded instead.
            val shouldShowNewMessage = activity.newMessageRange.count > 0 && lastCompletelyVisibleItemPosition < activity.adapter!!.itemCount - 1
            if (!shouldShowNewMessage) {
                activity.loadPage(activity.pageSize, sender, receiver)
            }
            Schedulers.mainScheduler.execute(ShowNewMessageRunnable(shouldShowNewMessage, activity))
        } else {
            // Outside voice mode the reload uses lastPosition instead of pageSize.
            activity.loadPage(activity.lastPosition, sender, receiver)
        }
        // Reached on every path that passed the isUpdating check, so the consumed pending id never
        // survives into the next wake-up.
        activity.isSyncing = false
        activity.pendingId = null
    }
}
