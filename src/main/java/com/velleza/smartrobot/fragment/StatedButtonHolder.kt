package com.velleza.smartrobot.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.velleza.smartrobot.view.StatedButton

/**
 * Casts throw unless the item is a ViewGroup whose first child is a ViewGroup starting with a
 * StatedButton.
 */
class StatedButtonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val button: StatedButton
    init {
        // The button is the first child of the item's first child layout
        val linearLayout = itemView as ViewGroup
        val frameLayout = linearLayout.getChildAt(0) as ViewGroup
        button = frameLayout.getChildAt(0) as StatedButton
    }
}
