/*
 * Long-press handler that shows a dark bubble with a single delete label above the pressed message
 * view. Tapping the label deletes the message record through the activity's DAO and its local file
 * on the io scheduler. It then removes the adapter row and closes the bubble on the main
 * scheduler. Tapping the bubble's edge only closes it.
 */
package com.velleza.smartrobot.activity

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.Schedulers
import com.xujiaji.happybubble.BubbleDialog
import com.xujiaji.happybubble.BubbleLayout
import java.io.File

/**
 *
 * @desc 删除消息的弹出气泡
 *
 */
internal class MessageLongClickListener(
    private val message: MG_UserMsgM,
    private val position: Int,
    private val adapter: WeChatActivity.MessageAdapter,
    private val holder: BaseViewHolder,
    private val message1: MG_UserMsgM
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val context = v.context
        val textView = TextView(context)
        textView.setText(R.string.delete)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(16f)
        textView.requestFocus()
        textView.isClickable = true

        val bubbleLayout = BubbleLayout(context)
        bubbleLayout.setBubbleColor(0xFF575757.toInt())
        bubbleLayout.setLook(BubbleLayout.Look.BOTTOM)
        bubbleLayout.setLookLength(DensityUtils.dp2px(context, 8f))
        bubbleLayout.setLookWidth(DensityUtils.dp2px(context, 16f))
        bubbleLayout.setLookPosition(DensityUtils.dp2px(context, 0f))

        val bubbleDialog = BubbleDialog(context)
            .addContentView(textView)
            .setClickedView(v)
            .calBar(true)
            .setTransParentBackground()
            .setBubbleLayout(bubbleLayout)
            .setPosition(BubbleDialog.Position.TOP)

        bubbleDialog.show()
        bubbleLayout.setOnClickEdgeListener(BubbleDismissListener(bubbleDialog))

        textView.setOnClickListener {
            Schedulers.ioScheduler.execute {
                // succeed stays false when there is no DAO or deleteById returns 0, and in that
                // case neither the file nor the row is removed.
                var succeed = false
                adapter.activity.genericDao?.let {
                    if (it.deleteById(message._id, MG_UserMsgM::class.java) != 0) {
                        succeed = true
                    }
                }
                // getLocalPath fills this one-element array with the message's file path, using it
                // as an out parameter.
                val path = arrayOf("")
                adapter.activity.getLocalPath(message, path)
                if (succeed) {
                    File(path[0]).delete()
                }
                Schedulers.mainScheduler.execute {
                    // The row is removed by the position captured when the listener was built, and
                    // the dialog closes whether or not the delete succeeded.
                    if (succeed) adapter.remove(position)
                    bubbleDialog.dismiss()
                }
            }
        }
        // Returning true consumes the long press so that no normal click follows.
        return true
    }
}
