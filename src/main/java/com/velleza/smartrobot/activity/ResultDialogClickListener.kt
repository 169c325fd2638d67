/*
 * Closes the dialog on any button press and only afterwards runs the callback, if one was
 * supplied.
 */
package com.velleza.smartrobot.activity

import android.content.DialogInterface

internal class ResultDialogClickListener(private val title: String, private val message: CharSequence, private val callback: Runnable?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (callback != null) {
            callback.run()
        }
    }
}
