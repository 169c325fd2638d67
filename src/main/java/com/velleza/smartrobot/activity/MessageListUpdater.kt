/*
 * Applies a loaded batch of messages to the chat list on the side chosen by position, which is
 * compared with the activity's refresh, earlier and later load types. Any other value does
 * nothing. A refresh replaces all adapter data and scrolls to the last item, an earlier load
 * prepends, and a later load appends. A later load also keeps the new-message badge in step with
 * the activity's shared newMessageRange (count, startTime, endTime). Each branch ends by
 * completing the refresh layout's pending load indicators.
 */
package com.velleza.smartrobot.activity

import android.view.View
import com.ajguan.library.LoadModel
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.push.MG_UserMsgM
import kotlinx.android.synthetic.main.activity_we_chat.*

internal class MessageListUpdater(
    private val list: List<MG_UserMsgM>,
    private val activity: WeChatActivity,
    private val position: Int
) : Runnable {

    override fun run() {
        // A full refresh replaces the data, so the new-message badge is hidden.
        if (position == activity.refreshLoadType) {
            activity.adapter?.let {
                it.setNewData(list)
                BaseActivity.logger.info("test", "完成更新，数据量：" + list.size)
                // index is -1 only for an empty list, and then no scroll happens; with 5 items it
                // scrolls to position 4.
                val index = it.itemCount - 1
                // 消息 > 0
                if (-1 != index) activity.mRecyclerView
                    .smoothScrollToPosition(index)
                activity.tv_flag_new_message_received.visibility = View.GONE
            }
            activity.mRefreshLayout.loadMoreComplete()
            // Load-more goes back to advance mode with value 1 if it was NONE, and pull-to-refresh
            // is turned back on if it was off.
            if (activity.mRefreshLayout.loadMoreModel == LoadModel.NONE) {
                activity.mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 1)
            }
            if (!activity.mRefreshLayout.isEnablePullToRefresh()) {
                activity.mRefreshLayout.setEnablePullToRefresh(true)
            }
        } else if (position == activity.earlierLoadType) {
            // An empty earlier batch leaves the data and pull-to-refresh untouched, but both
            // indicators still complete.
            if (list.isNotEmpty()) {
                activity.adapter?.addData(0, list)
                activity.mRefreshLayout.setEnablePullToRefresh(true)
            }
            activity.mRefreshLayout.loadMoreComplete()
            activity.mRefreshLayout.refreshComplete()
        } else if (position == activity.laterLoadType) {
            if (list.isNotEmpty()) {
                activity.adapter?.addData(list)
                activity.mRefreshLayout.refreshComplete()
                // The badge is only maintained while an unread count is pending and the badge is
                // visible.
                if (activity.newMessageRange.count > 0) {
                    val curr = activity.tv_flag_new_message_received
                    if (curr.visibility == View.VISIBLE)
                    {
                        try {
                            // Both range times are UTC-formatted strings; if parsing fails, the
                            // catch below leaves the badge unchanged.
                            val startDate = VellezaConfig.UtcSimpleDateFormat.get().parse(activity.newMessageRange.startTime) // 收到新消息的时间
                            val start = startDate.time
                            val endDate = VellezaConfig.UtcSimpleDateFormat.get().parse(activity.newMessageRange.endTime) // 最后一条消息的时间
                            val end = endDate.time
                            // Creation time of the last message in the batch; the batch is known
                            // to be non-empty here.
                            val currentListEnd = list[list.size -1].CreateTime.time
                            // The batch goes past the last unread message, so the badge and the
                            // range are reset.
                            if (currentListEnd > end) {
                                activity.tv_flag_new_message_received.visibility = View.GONE
                                activity.newMessageRange.count = 0L
                                activity.newMessageRange.startTime = ""
                                activity.newMessageRange.endTime = ""
                            } else if (currentListEnd >= start) {
                                var drop = 0
                                for (message in list) {
                                    if (message.CreateTime.time < start) {
                                        drop++ // 已读消息
                                    } else {
                                        activity.newMessageRange.count = activity.newMessageRange.count - drop
                                        activity.newMessageRange.startTime = VellezaConfig.UtcSimpleDateFormat.get().format(message.CreateTime)
                                        break
                                    }
                                }
                                // The badge text is capped at "99+"; a count of 0 or below clears
                                // the range instead.
                                if (activity.newMessageRange.count > 0) {
                                    activity.tv_flag_new_message_received.text = if (activity.newMessageRange.count > 99) "99+" else activity.newMessageRange.count.toString()
                                } else {
                                    activity.tv_flag_new_message_received.visibility = View.GONE
                                    activity.newMessageRange.count = 0L
                                    activity.newMessageRange.startTime = ""
                                    activity.newMessageRange.endTime = ""
                                }
                            } else {
                                // The batch ends before the unread range, so the count stays the
                                // same and only the text is refreshed.
                                activity.tv_flag_new_message_received.text = if (activity.newMessageRange.count > 99) "99+" else activity.newMessageRange.count.toString()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                // An empty later batch clears the badge and the unread range and turns
                // pull-to-refresh back on.
                activity.tv_flag_new_message_received.visibility = View.GONE
                activity.mRefreshLayout.setEnablePullToRefresh(true)
                activity.newMessageRange.count = 0L
                activity.newMessageRange.startTime = ""
                activity.newMessageRange.endTime = ""
            }
            // Load-more completes for every later load, while refreshComplete runs only for a
            // non-empty batch.
            activity.mRefreshLayout.loadMoreComplete()
        }
    }
}
