/*
 * Sets regiseter_bg as the background of whatever AndroidUtils.getContentChild returns, and skips
 * this when that is null.
 */
package com.velleza.smartrobot.activity

import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class CountryCodePickBackgroundHandler(private val countryCodePickActivity: CountryCodePickActivity) : ActivityHandler() {
  override fun setupViews() {
    AndroidUtils.getContentChild(countryCodePickActivity)?.setBackgroundResource(R.drawable.regiseter_bg)
  }
}
