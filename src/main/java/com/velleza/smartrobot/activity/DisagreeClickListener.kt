/*
 * Handles the disagree button. It stores a false acceptance flag, marks any current user as logged
 * out and saves them, closes the dialog, and ends the process one second later.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import com.velleza.smartrobot.config.VellezaConfig

class DisagreeClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // commit writes synchronously, so the false flag is stored before the process is killed.
        activity.getSharedPreferences("VellezaConfig",Activity.MODE_PRIVATE).edit().putBoolean("Key_IsAgreePrivacyPolicy",false).commit()
        VellezaConfig.getCurrentUser()?.apply {
            isLogined = false
            VellezaConfig.saveConfig(VellezaConfig.Config.CurUser, this);
        }
        dialog.dismiss()
        //1秒后退出
        Handler().postDelayed(Runnable { System.exit(0) },1000)
    }
}
