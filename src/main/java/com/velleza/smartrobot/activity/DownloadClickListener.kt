/*
 * Click handler for a message's download control that asks the owning activity to download the
 * message, but only when the URL is non-empty.
 */
package com.velleza.smartrobot.activity

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.push.MG_UserMsgM

internal class DownloadClickListener(
    private val message: MG_UserMsgM,
    private val url: String?,
    private val position: Int,
    private val adapter: WeChatActivity.MessageAdapter,
    private val holder: BaseViewHolder,
    private val message1: MG_UserMsgM
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!TextUtils.isEmpty(url)) {
            // Any download state other than 1 starts the request, including the -1 that
            // RetryClickListener treats as a failure.
            if (message.downloadState != 1) {
                adapter.activity.downloadMessage(message)
            }
        }
    }
}
