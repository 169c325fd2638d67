/*
 * Is bound to a HomeFragmentNew but changes nothing, since refreshContent and onPageSelected have
 * empty bodies.
 */
package com.velleza.smartrobot.fragment

class HomeFragmentNewHelper(private val homeFragment: HomeFragmentNew) : FragmentHelper() {
    private var enabled = true

    override fun refreshContent() {
    }

    fun onPageSelected(position: Int) {
    }
}
