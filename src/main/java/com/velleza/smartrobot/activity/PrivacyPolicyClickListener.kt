/*
 * Tapping the privacy-policy link opens PrivacyPolicyActivity without an extra, so the activity
 * falls back to showing the privacy policy.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.view.View

class PrivacyPolicyClickListener(
    private val padding: Int,
    private val pressedColor: Int,
    private val normalColor: Int,
    private val activity: Activity
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
    }
}
