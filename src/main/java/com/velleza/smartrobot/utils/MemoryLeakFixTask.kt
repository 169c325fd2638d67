package com.velleza.smartrobot.utils

import com.carlos2927.java.memoryleakfixer.JavaMemoryLeakFixer

/**
 * 尝试修复程序中发生的内存泄露的问题
 */
internal object MemoryLeakFixTask : Runnable {
    override fun run() {
        JavaMemoryLeakFixer.notifyWatcherTryToFixMemoryLeak()
    }
}
