/*
 * Wraps showPrivacyDialog for the given activity so the call can be posted to a view's message
 * queue.
 */
package com.velleza.smartrobot.activity

import android.app.Activity

class ShowAgreementDialogRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        PrivacyPolicyActivity.showPrivacyDialog(activity)
    }

}
