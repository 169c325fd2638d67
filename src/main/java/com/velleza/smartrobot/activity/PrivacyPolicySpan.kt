/*
 * A clickable span for the privacy-policy words in the consent dialog. A tap opens
 * PrivacyPolicyActivity without an extra, so the privacy policy is shown.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

class PrivacyPolicySpan(private val text:String, private val activity: Activity, private val firstIndex:Int, private val secondIndex:Int, private val thirdIndex:Int, private val fourthIndex:Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
    }
}
