/*
 * Sets up the control screen's views: pressed-state backgrounds for the menu button, a fixed color
 * behind the back button, and click handlers on each child of container_mandi_actions that send
 * that child's tag through the activity. handleEvent swaps which of the actions container and the
 * function list container is visible. After the first layout pass that gives the actions container
 * a real size, ScaleContainerListener shrinks it if it is wider than the space allowed in half the
 * root width.
 */
package com.velleza.smartrobot.activity

import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class BleControlLayoutHelper(val bleControlActivity: BleControlActivity) : ActivityHandler() {

  private var actionsContainer: ViewGroup? = null
  private var functionListContainer: ViewGroup? = null

  override fun setupViews() {
    functionListContainer = bleControlActivity.findViewById<View>(R.id.mFunctionListDialogContainer) as ViewGroup?

    var view: View

    view = bleControlActivity.findViewById(R.id.iv_ble_control_menu)
    AndroidUtils.setStateBackgroundRes(view, R.drawable.ble_control_menu, R.drawable.ble_control_menu_clk)

    view = bleControlActivity.findViewById(R.id.iv_ble_control_back)
    // The color is applied to the back button's parent group, not to the button; nothing happens
    // if getParentGroup returns null.
    AndroidUtils.getParentGroup(view)?.setBackgroundColor(0xff5050fe.toInt())

    actionsContainer = bleControlActivity.findViewById<View>(R.id.container_mandi_actions) as ViewGroup
    val childCount = actionsContainer?.childCount ?: 0
    var childView: View?
    for (i in 0 until childCount) {
      childView = actionsContainer?.getChildAt(i)
      childView?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          // Each child's tag must be a String; a null or non-String tag makes this cast throw. For
          // example, tag "wave" is sent as "AC:wave".
          val action: String = v?.tag as String
          bleControlActivity.sendStringData(0xa1.toByte(), "AC:$action")
        }
      })
    }

    actionsContainer?.let {
      val params = it.layoutParams as ViewGroup.MarginLayoutParams
      it.viewTreeObserver.addOnGlobalLayoutListener(ScaleContainerListener(it, params, this))
    }

  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> handleEvent(id: Int, any: T): T {
    if (id == R.id.iv_ble_control_game_action) {
      // Only a Boolean true shows the actions; false, null or any other value takes the else
      // branch.
      if (any == true) {
        actionsContainer?.let { AndroidUtils.show(it) }
        functionListContainer?.let { AndroidUtils.makeInvisible(it) }
      } else {
        actionsContainer?.let { AndroidUtils.hide(it) }
        functionListContainer?.let { AndroidUtils.show(it) }
      }
    }
    return any
  }


  class ScaleContainerListener(private val view: View, private val params: ViewGroup.MarginLayoutParams, private val helper: BleControlLayoutHelper) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
      // Earlier passes with a zero size are ignored. The listener removes itself on the first
      // sized pass, so the scaling runs once.
      if (view.measuredWidth > 0 && view.measuredHeight > 0) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
          view.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }

        // shrink the actions so they fit into half of the root width
        val container = view as ViewGroup
        val rootView = helper.bleControlActivity.findViewById<View>(R.id.rootView)
        // Example: root width 1080 and rightMargin 40 give 540 - 40 - 20 = 480, so a container 600
        // wide is scaled by 0.8.
        val allowedWidth = rootView.measuredWidth / 2 - params.rightMargin - (params.rightMargin / 2)

        if (container.measuredWidth > allowedWidth) {
          Log.i("OEMBleControlActivity", "scale container_mandi_actions")
          val scaleRatio = allowedWidth * 1f / container.measuredWidth
          // The pivot is the right edge at half height, so the container shrinks toward its right
          // side.
          container.pivotY = container.measuredHeight / 2f
          container.pivotX = container.measuredWidth * 1f
          container.scaleX = scaleRatio
          container.scaleY = scaleRatio

        }

      }
    }

  }


}
