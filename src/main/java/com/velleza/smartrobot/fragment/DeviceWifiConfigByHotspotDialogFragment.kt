package com.velleza.smartrobot.fragment

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.utils.WifiUtils

/**
 * 通过设备热点给设备配置 Wi-Fi：手机连上设备的热点，把目标 Wi-Fi 的名称和密码经 TCP 发给设备
 * （过程见 [HotspotScanCallback]），结束后恢复手机原来的网络。
 */
class DeviceWifiConfigByHotspotDialogFragment : AppCompatDialogFragment() {

    companion object {
        private const val KEY_TARGET_SSID = "TargetSsid"
        private const val KEY_TARGET_PASSWORD = "TargetPassword"
        private const val KEY_HOTSPOT_SSID = "HotspotSsid"
        private const val KEY_HOTSPOT_PASSWORD = "HotspotPassword"

        /** 设备在热点网络的网关上接收 Wi-Fi 配置的端口 */
        const val DEVICE_SERVER_PORT = 8888

        @JvmStatic
        fun show(fragmentManager: FragmentManager, targetSsid: String, targetPassword: String,
                 hotspotSsid: String, hotspotPassword: String) {
            DeviceWifiConfigByHotspotDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TARGET_SSID, targetSsid)
                    putString(KEY_TARGET_PASSWORD, targetPassword)
                    putString(KEY_HOTSPOT_SSID, hotspotSsid)
                    putString(KEY_HOTSPOT_PASSWORD, hotspotPassword)
                }
                isCancelable = false
            }.show(fragmentManager, "DeviceWifiConfigByHotspotDialogFragment")
        }
    }

    val logTag = "DeviceWifiConfigByHotspot"
    val serverPort = DEVICE_SERVER_PORT

    /** 要让设备连接的 Wi-Fi */
    val targetSsid: String
        get() = arguments?.getString(KEY_TARGET_SSID) ?: ""
    val targetPassword: String
        get() = arguments?.getString(KEY_TARGET_PASSWORD) ?: ""

    var wifiUtils: WifiUtils? = null
        private set

    /** 连接设备热点前手机所连网络的 id，结束后重新连接它 */
    var savedNetworkId = -1
        private set

    /** 为设备热点添加的网络配置 */
    var savedConfiguration: WifiConfiguration? = null
        private set

    var contentView: View? = null
        private set
    var statusText: TextView? = null
        private set

    val hotspotContext: Context?
        get() = context?.applicationContext

    private val handler = Handler(Looper.getMainLooper())

    fun handlerOf(): Handler = handler

    fun saveConfiguration(configuration: WifiConfiguration?) {
        savedConfiguration = configuration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = DensityUtils.dp2px(context, 16f)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        statusText = TextView(context).apply {
            textSize = 16f
            setText(R.string.tips_device_connecting)
        }
        layout.addView(statusText)
        layout.addView(Button(context).apply {
            setText(R.string.cancel)
            setOnClickListener { dismissAllowingStateLoss() }
        })
        contentView = layout
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hotspotSsid = arguments?.getString(KEY_HOTSPOT_SSID) ?: ""
        val hotspotPassword = arguments?.getString(KEY_HOTSPOT_PASSWORD) ?: ""
        val utils = WifiUtils.getInstance(hotspotContext!!)
        wifiUtils = utils
        savedNetworkId = utils.connectionInfo?.networkId ?: -1
        utils.scanWifi(hotspotContext!!, handler, HotspotScanCallback(utils, this, hotspotSsid, hotspotPassword))
    }

    /** 配置结束：提示结果，成功时关闭 */
    fun onConnectResult(success: Boolean, messageRes: Int) {
        statusText?.setText(messageRes)
        context?.let { ToastUtils.showCenteredToast(it, messageRes) }
        if (success) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        contentView = null
        statusText = null
        super.onDestroyView()
    }
}
