/*
 * Overrides setupViews with an empty body, so view setup does nothing.
 */
package com.velleza.smartrobot.activity

class ActionPlayActivityHandler(private val actionPlayActivity: BaseActivity) : ActivityHandler() {
  override fun setupViews() {
  }
}
