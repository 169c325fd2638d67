/*
 * handleEvent acts only for the blue gradient drawable id. When the argument is a View, it gets
 * that drawable as its background, and the argument is always returned as given.
 */
package com.velleza.smartrobot.activity

import android.view.View

import com.velleza.smartrobot.R

class EditContactBackgroundHandler(private val editContactActivity: EditContactActivity) : ActivityHandler() {

  @Suppress("UNCHECKED_CAST")
  override fun <T> handleEvent(id: Int, any: T): T {
    if (id == R.drawable.btn_rectangle_blue_gradient_round_corners) {
      if (any is View) {
        any.setBackgroundResource(id)
      }
    }

    return any
  }

}
