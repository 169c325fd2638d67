/*
 * Logs upload progress as a whole percentage, so 512 of 2048 bytes logs 25%. A zero total makes
 * the long division throw ArithmeticException, which is caught and printed.
 */
package com.velleza.smartrobot.activity

import com.velleza.smartrobot.utils.CountingRequestBody

class UploadProgressListener: CountingRequestBody.ProgressListener {
    override fun onProgress(progress: Long, total: Long) {
        try {
            val progressStr = (progress * 100 / total).toInt()
            BaseActivity.logger.debug("sendVoiceMsg", "上传进度${progressStr}%")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
