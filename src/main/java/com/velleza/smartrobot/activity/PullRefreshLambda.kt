/*
 * Pull-to-refresh callback that clears the new-message flag and reloads messages with the refresh
 * load type.
 */
package com.velleza.smartrobot.activity

internal class PullRefreshLambda(private val handler: RecordingHandler) : () -> Unit {
    override fun invoke() {
        handler.activity.run { 
            setFromNewMessage(false)
            loadMessages(refreshLoadType)
        }
    }
}
