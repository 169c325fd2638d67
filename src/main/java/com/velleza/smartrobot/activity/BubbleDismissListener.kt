package com.velleza.smartrobot.activity

import com.xujiaji.happybubble.BubbleDialog
import com.xujiaji.happybubble.BubbleLayout

/**
 *
 * @desc 消除气泡
 *
 */
internal class BubbleDismissListener(private val dialog: BubbleDialog) : BubbleLayout.a_2 {

    override fun a() {
        dialog.dismiss()
    }
}
