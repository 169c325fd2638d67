/*
 * Closes the given bubble dialog whenever its bubble layout reports a click on the bubble's edge.
 */
package com.velleza.smartrobot.activity

import com.xujiaji.happybubble.BubbleDialog
import com.xujiaji.happybubble.BubbleLayout

/**
 *
 * @desc 消除气泡
 *
 */
internal class BubbleDismissListener(private val dialog: BubbleDialog) : BubbleLayout.OnClickEdgeListener {

    override fun edge() {
        dialog.dismiss()
    }
}
