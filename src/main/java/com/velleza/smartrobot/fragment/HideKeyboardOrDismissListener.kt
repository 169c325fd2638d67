/*
 * Handles a tap first by hiding the keyboard, and only when no keyboard was hidden does it dismiss
 * the dialog. In practice the first tap closes an open keyboard and the next one closes the
 * fragment.
 */
package com.velleza.smartrobot.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 隐藏键盘，如果已隐藏键盘，则自动执行销毁此fragment（故与HideKeyboardListener不互通使用）
 */
internal class HideKeyboardOrDismissListener(
    private val layout: ConstraintLayout,
    private val fragment: BindRelationInvalidDialogFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The !! throws if the fragment is no longer attached to a context.
        val imm = fragment.context!!.getSystemService(Context.INPUT_METHOD_SERVICE)
        (imm as? InputMethodManager)?.let {
            // A false result means the keyboard was not shown, so this tap is taken as a request
            // to close.
            if (!it.hideSoftInputFromWindow(layout.windowToken, 0)) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

}
