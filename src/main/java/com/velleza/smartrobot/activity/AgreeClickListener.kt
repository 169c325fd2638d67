/*
 * Handles the agree button of the privacy dialog. It stores true under Key_IsAgreePrivacyPolicy in
 * the VellezaConfig preferences, then closes the dialog.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.DialogInterface

class AgreeClickListener(private val activity: Activity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.getSharedPreferences("VellezaConfig",Activity.MODE_PRIVATE).edit().putBoolean("Key_IsAgreePrivacyPolicy",true).apply()
        dialog.dismiss()
    }
}
