/*
 * Puts the input and its button into a waiting state and starts the fragment's countdown.
 * CountdownTimer reverses this when it finishes.
 */
package com.velleza.smartrobot.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.EditText
import java.util.concurrent.atomic.AtomicReference

internal class ResetInputRunnable(
    private val button: Button,
    private val padding: Int,
    private val drawable: GradientDrawable,
    private val fragment: BindRelationInvalidDialogFragment,
    private val strokeColor: Int,
    private val colorRef: AtomicReference<Int?>,
    private val ratio: Float,
    private val marginStart: Int,
    private val marginEnd: Int,
    private val editText: EditText
) :
    Runnable {

    override fun run() {
        // measuredWidth is 0 until the button has been laid out, so this must run after layout.
        val buttonWidth = button.measuredWidth
        // Keeps room on the right edge for the button: a 200 px button with 16 px padding gives
        // 216 px of right padding.
        editText.setPadding(padding, padding, buttonWidth + padding, padding)
        editText.requestFocus()
        button.isEnabled = false
        button.setTextColor(Color.BLACK)
        fragment.setViewBackground(button, drawable)
        editText.setText(null)
        // If the fragment has no timer, the button stays disabled because nothing will re-enable
        // it.
        fragment.timer?.start()
    }


}
