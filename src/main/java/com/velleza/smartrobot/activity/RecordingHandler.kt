/*
 * Drives the voice-recording UI on the looper it is given, keyed by message code. Code 1 refreshes
 * the duration label and a seven-bar volume meter from the current and previous volume. Code 0
 * stops an idle recorder. Once a recording path exists, code 0 also saves the recording as an
 * outgoing voice message, uploads it through updateMessage and posts code -1; without a path it
 * re-posts itself every 250 ms. Code -1 releases and drops the recorder.
 */
package com.velleza.smartrobot.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.widget.TextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.view.StatedButton
import java.io.File
import java.util.Date

/**
 * 录音处理
 */
class RecordingHandler (val activity: WeChatActivity, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> {
                /** 录音中 */
                activity.findViewById<TextView>(R.id.tv_record_duration).text = activity.durationSeconds.toString() + "''"
                // Each threshold crossed raises the base level, so a volume of 65 passes 40, 50
                // and 60 and gives 3, while 40 or less stays at 0.
                var level: Int = 0
                /** 将录音的分贝值划出7个等级 */
                if (activity.volume > 40) {
                    level = 1
                }
                if (activity.volume > 50) {
                    level = 2
                }
                if (activity.volume > 60) {
                    level = 3
                }
                if (activity.volume > 70) {
                    level = 4
                }
                if (activity.volume > 80) {
                    level = 5
                }
                if (activity.volume > 90) {
                    level = 6
                }
                /** 根据前一个录音值和当前录音值进行层级校正 */
                if (activity.volume - activity.previousVolume > 0) {
                    // A rising volume adds a bar and a falling one removes one, so 65 after 58
                    // becomes 4, while equal readings keep the level.
                    level++
                } else if (activity.volume - activity.previousVolume < 0) {
                    level--
                }
                /** 确保层级不能越界 */
                if (level < 0) {
                    // The adjustment can reach -1 or 7, so the level is clamped to 0..6 to match
                    // the seven bars.
                    level = 0
                } else if (level > 6) {
                    level = 6
                }
                /** 将层级对应的柱状控件显示，其它隐藏 */
                for (i in 0..6) {
                    // getChildAt must find a child for each index 0..6. Bars up to and including
                    // level are visible, so level 0 still shows one bar.
                    activity.findViewById<ConstraintLayout>(R.id.mVolumeColumnarContainer).getChildAt(i).visibility = if (i <= level) View.VISIBLE else View.GONE
                }
                Log.w("AmrAudioRecorder", "mRecord_Volume: " + activity.volume + " ,level:" + level)
            }
            0 -> {
                /** 录音结束 */
                if (activity.recordingState == activity.RECORDING_IDLE) {
                    // Only the idle state stops the recorder. Resetting previousVolume to -1.0
                    // makes the next session's first non-negative reading count as a rise.
                    activity.lastIndex = activity.defaultLastIndex
                    try {
                        activity.recorder?.stop()
                        activity.volume = 0.0
                        activity.previousVolume = -1.0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The path may not be set yet when code 0 arrives, so the else branch retries
                // every 250 ms until it is.
                if (activity.recordingFilePath != null) {
                    val mRecordingAnimContainer = activity.findViewById<ConstraintLayout>(R.id.mRecordingAnimContainer)
                    mRecordingAnimContainer.visibility = View.GONE
                    val item = MG_UserMsgM()
                    item.setIIsSender(true)
                    item.msgType = 5
                    item.desc = "[SHX520_434B_Voice]"
                    item.url = activity.recordingFilePath
                    item.setIsTODevice("true")
                    item.sendState = 1
                    item.from = VellezaConfig.getCurrentUser().loginName
                    item.to = VellezaConfig.getCurrentSerialNumber()
                    item.userId = item.from
                    // The id is the file name without directory or extension, so /rec/123.amr
                    // gives 123; the path must contain a dot after its last separator.
                    item._id = activity.recordingFilePath?.substring(activity.recordingFilePath?.lastIndexOf(File.separator)!! + 1, activity.recordingFilePath?.lastIndexOf('.')!!)
                    // Cleared immediately so a later code 0 cannot insert the same file twice.
                    activity.recordingFilePath = null
                    item.createTime = Date()
                    item.isRead = 1
                    activity.genericDao?.insert(item)
                    // sendVoiceMsg gets the new row's id and a fresh empty range, with sender and
                    // receiver taken from the saved item.
                    activity.updateMessage {
                        activity.sendVoiceMsg(item._id, WeChatActivity.NewMessageRange(0L, "", ""), item.from, item.to)
                    }
                    val mBtnInputVoice = activity.findViewById<StatedButton>(R.id.btn_input_voice)
                    mBtnInputVoice.isEnabled = true
                    // Recorder release happens in a separate message, after this one returns.
                    sendEmptyMessage(-1)
                } else {
                    sendEmptyMessageDelayed(0, 250)
                }
            }
            -1 -> {
                activity.recorder?.release()
                activity.recorder = null
            }
        }
    }
}
