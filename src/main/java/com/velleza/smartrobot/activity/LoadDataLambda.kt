/*
 * Marks the activity as updating and schedules a main-looper wake-up 200 ms later. It then loops
 * for as long as updating stays on, loading messages under the shared lock each time it is woken.
 */
package com.velleza.smartrobot.activity

import android.os.Handler
import android.os.Looper
import com.velleza.smartrobot.utils.AndroidUtils

class LoadDataLambda(private val activity: WeChatActivity) : () -> Unit {
    override fun invoke() {
        activity.isUpdating = true
        Handler(Looper.getMainLooper()).postDelayed(UpdateNotifyRunnable(activity), 200)
        while (activity.isUpdating) {
            AndroidUtils.runSynchronized(activity.lockObject, LoadMessagesLambda(activity))
        }
    }
}
