/*
 * Is bound to a HomeFragment but changes nothing: refreshContent and onPageSelected are empty, and
 * isEnabled returns a private flag that nothing here changes from true.
 */
package com.velleza.smartrobot.fragment

class HomeFragmentHelper(private val homeFragment: HomeFragment) : FragmentHelper() {
    private var enabled = true

    override fun refreshContent() {
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun onPageSelected(position: Int) {
    }
}
