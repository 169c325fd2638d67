/*
 * Drives a button's countdown text, then gives the button back its usable state when the time runs
 * out. Each tick shows whole seconds, and finishing restores the tracked background, enables the
 * button and resets its text and color through the fragment.
 */
package com.velleza.smartrobot.fragment

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import java.util.concurrent.atomic.AtomicReference

class CountdownTimer internal constructor(
    private val button: Button,
    private val tracked: BindRelationInvalidDialogFragment.Companion.TrackedStateDrawable,
    millisInFuture: Long,
    countDownInterval: Long,
    private val fragment: BindRelationInvalidDialogFragment,
    private val normalColor: Int,
    private val colorRef: AtomicReference<Int?>,
    private val cornerRadius: Float,
    private val strokeWidth: Int,
    private val padding: Int,
    private val editText: EditText
) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        fragment.setViewBackground(button, tracked)
        button.isEnabled = true
        button.text = fragment.getBtnGetText()
        // colorRef must hold a color by the time the timer finishes, since the !! throws on null.
        button.setTextColor(colorRef.get()!!)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, so 59400 ms left shows as "59s".
        button.text = "${millisUntilFinished / 1000}s"
    }

}
