/*
 * Holds an ActionsFragment and an active flag, true initially, that only this class can change.
 */
package com.velleza.smartrobot.fragment

class ActionsFragmentHolder(private val actionsFragment: ActionsFragment) : FragmentHelper() {
    var active = true
        private set
}
