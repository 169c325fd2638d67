/*
 * Posted by LoadDataLambda to run 200 ms after updating starts; it calls the activity's
 * notifyUpdate and logs that the notification was sent.
 */
package com.velleza.smartrobot.activity

class UpdateNotifyRunnable(private val activity: WeChatActivity) : Runnable {
    override fun run() {
        activity.notifyUpdate()
        BaseActivity.logger.info("test", "主线程已经通知了更新")
    }
}
