/*
 * Handles device-specific app behavior: styling the status bar by activity type, marking which
 * device types are supported, and answering numbered queries. applyStatusBar chooses a style from
 * the activity's class and returns whether it applied one. initDeviceSupport rewrites the support
 * flag of every SupportDeivceType value and then has VellezaConfig rebuild its supported types.
 * query maps an integer code and an optional argument to a value, or to the caller's default when
 * the code or argument doesn't match.
 */
package com.velleza.smartrobot

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.gyf.barlibrary.ImmersionBar
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.CountryCodePickActivity
import com.velleza.smartrobot.activity.ForgetPasswordActivity
import com.velleza.smartrobot.activity.RegisterActivity
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.config.VellezaConfig.SupportDeivceType
import com.velleza.smartrobot.entity.Device
import com.velleza.smartrobot.entity.VellezaUser
import com.velleza.smartrobot.utils.AndroidUtils

class DeviceSupportHelper {
    companion object {

        @JvmStatic
        fun applyStatusBar(activity: Activity):Boolean {
            // This check comes before the BaseActivity branch. The cast on the next line means the
            // activity must also be a BaseActivity, or it throws ClassCastException.
            if (activity is RegisterActivity) {
                with(activity as BaseActivity) {
                    toolbarTitle?.setTextColor(Color.BLACK)
                    leftRippleView?.run {
                        (this as? ViewGroup)?.getChildAt(0)?.setBackgroundResource(R.drawable.ic_return_new)
                    }
                }

                // One opaque ARGB color is used for both bars and for top_view's parent
                // background, so they match.
                val colorF = 0xfff5f6f8.toInt()
                ImmersionBar.with(activity)
                        .statusBarDarkFont(true, 0.8f) // 状态栏字体是深色，不写默认为亮色
                        .flymeOSStatusBarFontColorInt(0x8f000000.toInt()) // 修改flyme OS状态栏字体颜色
                        .barColorInt(colorF)
                        .fullScreen(true)     //有导航栏的情况，是否全屏（默认false）
                        .fitsSystemWindows(false)
                        .apply {
                            // init() runs only when the layout contains top_view. Without it the
                            // builder is configured but never applied, and true is still returned.
                            activity.findViewById<View>(R.id.top_view)?.run {
                                init()
                                (AndroidUtils.getParentGroup(this)?.setBackgroundColor(colorF))

                            }
                        }
                return true
            }
            // These two activities get no styling and return false.
            if (activity is ForgetPasswordActivity
                    || activity is CountryCodePickActivity) {
                return false
            }

            if (activity is BaseActivity) {
                ImmersionBar.with(activity)
                        .barColor(R.color.colorPrimary)
                        .apply {
                            activity.findViewById<View>(R.id.top_view)?.run {
                                // The status bar is made transparent with top_view as its title
                                // bar, and the parent is painted colorPrimary to match barColor.
                                statusBarColorInt(Color.TRANSPARENT)
                                        .titleBar(this)
                                        .init()
                                (AndroidUtils.getParentGroup(this)?.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary)))
                            }
                        }
                return true
            }
            return false
        }

        fun initDeviceSupport(app: Application) {
            // 先将所有设备都不支持，再打开
            for (sd in SupportDeivceType.values()) {
                sd.support = false
            }

            // 满帝 Mandi 机器人
            SupportDeivceType.SmartRobot_Mandi.support = true

            VellezaConfig.initSupportedDeviceTypes()
        }

        /**
         * 通过 what 确定查询项，
         * 再从 argument（如 Device、VellezaUser）里获取相应信息决定返回值，
         * 无法决定时返回 defValue
         */
        @JvmStatic
        @JvmOverloads
        @Suppress("UNCHECKED_CAST")
        fun <T> query(what: Int = 0, defValue: T, argument: Any? = null): T {
            // Each branch's value is cast unchecked to T, so T must match it: Boolean for 2 to 4
            // and Int for 1. Unknown codes, including the default 0, return defValue.
            return when(what) {
                // 满帝设备返回 90
                1 -> (argument as? Device)?.run {
                    // For example, a Device whose DeviceTypeID equals SmartRobot_Mandi.type gives
                    // 90. Any other type, or a non-Device argument, gives defValue.
                    when(DeviceTypeID) {
                        SupportDeivceType.SmartRobot_Mandi.type -> 90
                        else -> defValue
                    }
                }?:defValue
                // 是否为满帝设备类型
                2 -> (argument == SupportDeivceType.SmartRobot_Mandi.type)
                // Codes 3 and 4 both return hasNoDepartmentOrGroup(). A null or non-VellezaUser
                // argument gives defValue.
                3 -> (argument as? VellezaUser)?.run {
                    hasNoDepartmentOrGroup()
                }?:defValue
                4 -> (argument as? VellezaUser)?.run {
                    hasNoDepartmentOrGroup()
                }?:defValue
                5 ->  Api.Kaoqin_Login_V1
                else -> defValue
            } as T
        }
    }
}
