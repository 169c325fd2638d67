/*
 * Retry handler that hides the button and duration label and shows the progress bar. It then asks
 * the activity to resend the message if its send state is -1, or otherwise to retry the download
 * if its download state is -1.
 */
package com.velleza.smartrobot.activity

import android.view.View
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.view.StatedButton

internal class RetryClickListener(
    private val message: MG_UserMsgM,
    private val button: StatedButton,
    private val durationView: SuperTextView,
    private val progressBar: ProgressBar,
    private val position: Int,
    private val adapter: WeChatActivity.MessageAdapter,
    private val holder: BaseViewHolder,
    private val message1: MG_UserMsgM
) : View.OnClickListener {

    override fun onClick(v: View) {
        button.visibility = View.GONE
        durationView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // A send failure is checked first; if neither state is -1, only the views change.
        if (message.sendState == -1) {
            adapter.activity.resendMessage(message)
        } else if (message.downloadState == -1) {
            adapter.activity.retryDownload(message)
        }
    }
}
