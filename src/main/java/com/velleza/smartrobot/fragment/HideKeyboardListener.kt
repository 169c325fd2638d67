/*
 * Hides the soft keyboard for the layout's window on each click, whether or not it is showing.
 */
package com.velleza.smartrobot.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.inputmethod.InputMethodManager

internal class HideKeyboardListener(private val layout: ConstraintLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        (layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
            // A flags value of 0 asks for no special hide behavior.
            it.hideSoftInputFromWindow(layout.windowToken, 0)
        }
    }

}
