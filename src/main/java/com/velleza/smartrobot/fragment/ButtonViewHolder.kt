/*
 * Holds a list row whose StatedButton sits as the first child of the first child, styled once with
 * black and 0xFF838383 text states at 14sp.
 */
package com.velleza.smartrobot.fragment

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.view.StatedButton

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Throws ClassCastException if the item layout nests differently.
     */
    val button: StatedButton = ((itemView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as StatedButton

    init {
        AndroidUtils.setTextColorStates(button, Color.BLACK, 0xFF838383.toInt())
        button.textSize = 14f
    }
}
