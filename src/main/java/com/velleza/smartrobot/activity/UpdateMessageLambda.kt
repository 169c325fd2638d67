/*
 * Runs the optional block and then wakes all threads waiting on the given object; a null block
 * only notifies.
 */
package com.velleza.smartrobot.activity

/** 执行更新内容后唤醒在锁上等待的线程 */
class UpdateMessageLambda(private val block: (() -> (Unit))?) : (Any) -> (Unit) {
    override fun invoke(it: Any) {
        block?.invoke()
        (it as java.lang.Object).notifyAll()
    }
}
