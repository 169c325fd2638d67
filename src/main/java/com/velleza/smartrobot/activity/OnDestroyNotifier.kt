/*
 * Wakes every thread waiting on the given object; the caller must already hold its monitor.
 */
package com.velleza.smartrobot.activity

/** 页面销毁时，唤醒所有在锁上等待的线程 */
object OnDestroyNotifier : (Any) -> (Unit) {
    override fun invoke(it: Any) {
        (it as java.lang.Object).notifyAll()
    }
}
