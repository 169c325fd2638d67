/*
 * Provisions a device through its own Wi‑Fi hotspot and reports the outcome through the fragment's
 * onConnectResult. When a scan lists the hotspot's SSID, it joins that hotspot, waits for a DHCP
 * gateway, pings the gateway and sends the target network's SSID and password to it over TCP.
 * Control passes from the scan callback to a Runnable that re-posts itself every 200 ms on the
 * fragment's content view. Once the hotspot is joined, a background thread does the blocking
 * network work and posts each result back to the view. The fragment's savedConfiguration and
 * savedNetworkId are shared state: the temporary hotspot network is removed and the earlier
 * network re-enabled once the exchange ends, fails or times out. When the hotspot is missing from
 * a scan, onScanFailed schedules another scan until the retry limit is reached.
 */
package com.velleza.smartrobot.fragment

import android.net.wifi.ScanResult
import android.os.SystemClock
import android.util.Log
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.WifiUtils
import java.io.BufferedWriter
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.Socket

/**
 * ssid and password are the hotspot's own credentials, used only to join it. The credentials sent
 * to the device come from the fragment's targetSsid and targetPassword. The wifiUtils parameter is
 * used only to read scan results and to start rescans; joining and polling go through the
 * fragment's own wifiUtils.
 */
internal class HotspotScanCallback(
    private val wifiUtils: WifiUtils,
    private val fragment: DeviceWifiConfigByHotspotDialogFragment,
    private val ssid: String,
    private val password: String
) : WifiUtils.WifiScanCallback {
    /**
     * 重试次数计数器,当为-2时,则说明已经找到热点网络不需要在此进行重试
     */
    private var retryCount = 0

    /**
     * Called when a scan completes. The first result whose SSID equals ssid ends the search. A
     * null or empty list counts as a failed scan, and so does a list with no match while the
     * hotspot has not yet been found.
     */
    override fun onScanSuccess() {
        val results: List<ScanResult>?
        results = wifiUtils.scanResults
        if (!(results == null || results.isEmpty())) {
            for (result in results) {
                // Kotlin string equality is exact, so the SSID must match in case and in every
                // character.
                if (ssid == result.SSID) {
                    // Marks the hotspot as found, so that a later scan delivered to this same
                    // callback without the SSID does not start new retries (see the check after
                    // the loop).
                    retryCount = -2
                    // If the fragment has no wifiUtils or no wifiManager, nothing is joined and
                    // nothing is reported; the method just returns below.
                    val wifiManager = fragment.wifiUtils?.wifiManager
                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled) {
                            val hotspotUtils = fragment.wifiUtils
                            if (hotspotUtils != null) {
                                // Builds the hotspot configuration and stores it on the fragment.
                                // The third argument is 1 for an empty password and 3 otherwise,
                                // so an open hotspot gets a different value from a secured one.
                                // The stored configuration is what every later step adds, enables
                                // and removes.
                                fragment.saveConfiguration(
                                    hotspotUtils.createConfiguration(
                                        ssid,
                                        password,
                                        if (password.length == 0) 1 else 3,
                                        "wt"
                                    )
                                )
                                // Drops the current connection first, then adds and enables the
                                // stored configuration, so the device can move to the hotspot.
                                fragment.wifiUtils?.wifiManager?.disconnect()
                                hotspotUtils.addAndEnableNetwork(fragment.savedConfiguration)
                                fragment.statusText?.setText(R.string.tips_found_device_hotspot)

                                //正在检测
                                fragment.contentView?.postDelayed(object : Runnable {
                                    /**
                                     * 轮询检查的总次数
                                     */
                                    private val PING_CHECK_COUNT = 150

                                    // Counts runs of this Runnable. It is set to -1 once the
                                    // hotspot is joined, so the increment at the end yields 0 and
                                    // the Runnable is not posted again.
                                    private var checkCount = 0

                                    // Each run checks the link once. With Wi‑Fi off it reports
                                    // failure and stops. Once the hotspot is joined it hands over
                                    // to a worker thread. Otherwise it nudges the connection and
                                    // re-posts itself 200 ms later, for up to PING_CHECK_COUNT
                                    // runs, about 30 s in all.
                                    override fun run() {
                                        if (!hotspotUtils.wifiManager!!.isWifiEnabled) {
                                            Log.e(
                                                fragment.logTag,
                                                "startConnectDevice()  wifi被关了,连接失败"
                                            )
                                            // Polling ends here because the return skips the
                                            // re-post at the bottom. The message names the Wi‑Fi
                                            // service rather than the generic connect failure.
                                            fragment.onConnectResult(
                                                false,
                                                R.string.tips_can_not_open_wifi_service
                                            )
                                            return
                                        }
                                        if (hotspotUtils.isConnectedTo(ssid)) {
                                            //已经连接到需要连接的热点了

                                            //重置连接计数,终端会进行自动的DHCP分配
                                            checkCount = -1
                                            Log.w(
                                                fragment.logTag,
                                                "startConnectDevice()  已连接到热点网络,等待网关分配ip地址..."
                                            )
                                            // The gateway wait, the pings and the socket exchange
                                            // all block, so they run off the view's thread. Every
                                            // result is posted back to the content view.
                                            object : Thread() {
                                                override fun run() {
                                                    var pingCount = 0
                                                    var dhcpInfo = hotspotUtils.dhcpInfo
                                                    // A gateway of 0 means DHCP has not yet handed out
                                                    // an address on the hotspot.
                                                    var hasGateway = dhcpInfo.gateway != 0
                                                    var dhcpCheckCount = 0
                                                    // Polls every 200 ms. The check after the 101st
                                                    // sleep gives up, about 20 s in total.
                                                    while (!hasGateway) {
                                                        dhcpCheckCount++
                                                        SystemClock.sleep(200L)
                                                        dhcpInfo = hotspotUtils.dhcpInfo
                                                        hasGateway = dhcpInfo.gateway != 0
                                                        if (dhcpCheckCount > 100) {
                                                            Log.e(
                                                                fragment.logTag,
                                                                "startConnectDevice()  连接失败，无法获取到网关ip地址"
                                                            )
                                                            // This return lies outside the try block below, so
                                                            // its finally does not run. The hotspot network is
                                                            // removed here by hand, and the previous network is
                                                            // re-enabled unless savedNetworkId is -1.
                                                            hotspotUtils.wifiManager?.removeNetwork(fragment.savedConfiguration!!.networkId)
                                                            if (fragment.savedNetworkId != -1) hotspotUtils.wifiManager?.enableNetwork(fragment.savedNetworkId, true)
                                                            // Posted to the view because onConnectResult must
                                                            // not be called from this worker thread.
                                                            fragment.contentView?.post {
                                                                fragment.onConnectResult(
                                                                    false,
                                                                    R.string.tips_device_connect_failed
                                                                )
                                                            }
                                                            return
                                                        }
                                                    }
                                                    Log.w(
                                                        fragment.logTag,
                                                        "startConnectDevice()  当前设备已经被热点网关分配到了ip地址,开始检测通信是否异常..."
                                                    )
                                                    val serverIPAdreess = dhcpInfo.gateway
                                                    val serverIP: String
                                                    serverIP = ((serverIPAdreess and 0xff).toString() + "."
                                                            + (serverIPAdreess shr 8 and 0xff) + "."
                                                            + (serverIPAdreess shr 16 and 0xff) + "."
                                                            + (serverIPAdreess shr 24 and 0xff))
                                                    Log.w("startConnectDevice", "serverIp: $serverIP")
                                                    // Declared before the try so that the catch can
                                                    // retry with them and the finally can close them.
                                                    var socket: Socket? = null
                                                    var bufferedWriter: BufferedWriter? = null
                                                    var inputStream: InputStream? = null
                                                    try {
                                                        var result: Boolean
                                                        // Up to 10 pings. pingCount is pre-incremented, so
                                                        // after the 10th failure ++pingCount equals 10 and
                                                        // the loop ends. Every failed ping, including the
                                                        // last, is followed by a 500 ms pause, so this step
                                                        // can take about 5 s plus the ping times.
                                                        do {
                                                            Log.w(fragment.logTag, "startConnectDevice()  ping $serverIP")
                                                            result = WifiUtils.ping(serverIP)
                                                            Log.w(fragment.logTag, "startConnectDevice()  ping result:$result")
                                                            if (!result) {
                                                                try {
                                                                    Thread.sleep(500)
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }
                                                            }
                                                            //ping不通,尝试重新ping
                                                        } while (!result && ++pingCount < 10)
                                                        if (!result) {
                                                            Log.e(
                                                                fragment.logTag,
                                                                "startConnectDevice()  连接失败，无法与网关通信"
                                                            )
                                                            fragment.contentView?.post {
                                                                fragment.onConnectResult(
                                                                    false,
                                                                    R.string.tips_device_connect_failed
                                                                )
                                                            }
                                                            // Returning here still runs the finally block, which
                                                            // removes the hotspot network and restores the
                                                            // previous one.
                                                            return
                                                        }
                                                        Log.w(fragment.logTag, "startConnectDevice()  开始与网关进行tcp通信...")
                                                        // Opens a TCP connection to the gateway on the
                                                        // fragment's serverPort. The timeout set next limits
                                                        // only the reading of the reply: a silent device
                                                        // makes read throw, and the catch below then
                                                        // retries.
                                                        socket = Socket(serverIP, fragment.serverPort)
                                                        //超时的时间为10s
                                                        socket.soTimeout = 10000
                                                        // Disables Nagle's algorithm so the short packet
                                                        // goes out at once.
                                                        socket.tcpNoDelay = true
                                                        bufferedWriter =
                                                            BufferedWriter(OutputStreamWriter(socket.getOutputStream()))
                                                        // The packet is a single-quoted, JSON-like object.
                                                        // For ssid Home and password a'b it reads
                                                        // {'ssid':'Home','pwd':'a\'b'} after escaping.
                                                        val dataPacket = "{'ssid':'" + escapeValue(fragment.targetSsid) +
                                                                "','pwd':'" + escapeValue(fragment.targetPassword) + "'}"
                                                        // flush pushes the buffered packet out before the
                                                        // reply is awaited; without it, read could wait for
                                                        // an answer to data that was never sent.
                                                        bufferedWriter.write(dataPacket)
                                                        bufferedWriter.flush()
                                                        inputStream = socket.getInputStream()
                                                        // The device answers with one byte. Only the value 1
                                                        // counts as success; any other byte, or -1 when the
                                                        // stream ends, is a failure.
                                                        if (inputStream.read() == 1) {
                                                            Log.w(
                                                                fragment.logTag,
                                                                "startConnectDevice()  wifi配置信息发送成功!!!"
                                                            )
                                                            fragment.contentView
                                                                ?.post {
                                                                    fragment.onConnectResult(
                                                                        true,
                                                                        R.string.tips_device_connect_success
                                                                    )
                                                                }
                                                        } else {
                                                            Log.e(
                                                                fragment.logTag,
                                                                "startConnectDevice()  连接失败，无法与网关通信"
                                                            )
                                                            fragment.contentView?.post {
                                                                fragment.onConnectResult(
                                                                    false,
                                                                    R.string.tips_device_connect_failed
                                                                )
                                                            }
                                                        }
                                                    } catch (e: Exception) {
                                                        // Any exception from opening the socket, writing or
                                                        // reading, including a read timeout, leads to
                                                        // exactly one more attempt.
                                                        e.printStackTrace()
                                                        //发送一次wifi数据失败,再次尝试发送一次
                                                        Log.e(
                                                            fragment.logTag,
                                                            "startConnectDevice()  第一次WiFi数据发送失败,尝试再次发送"
                                                        )
                                                        try {
                                                            try {
                                                                Thread.sleep(150)
                                                            } catch (e2: Exception) {
                                                                e2.printStackTrace()
                                                            }
                                                            // The retry reuses the writer and socket from the
                                                            // first attempt. If either was never created, the !!
                                                            // throws and the inner catch reports failure.
                                                            bufferedWriter!!.write(
                                                                "{'ssid':'" + escapeValue(fragment.targetSsid) +
                                                                        "','pwd':'" + escapeValue(fragment.targetPassword) + "'}"
                                                            )
                                                            bufferedWriter.flush()
                                                            Log.w(
                                                                fragment.logTag,
                                                                "startConnectDevice()  wifi配置信息发送成功!!!"
                                                            )
                                                            // The input stream is fetched here only when the
                                                            // first attempt failed before getting it.
                                                            if (inputStream == null) {
                                                                inputStream = socket!!.getInputStream()
                                                            }
                                                            // Same rule as the first attempt: only a reply byte
                                                            // of 1 means the device accepted the credentials.
                                                            if (inputStream!!.read() == 1) {
                                                                Log.w(
                                                                    fragment.logTag,
                                                                    "startConnectDevice()  wifi配置信息发送成功!!!"
                                                                )
                                                                fragment.contentView
                                                                    ?.post {
                                                                        fragment.onConnectResult(
                                                                            true,
                                                                            R.string.tips_device_connect_success
                                                                        )
                                                                    }
                                                            } else {
                                                                Log.e(
                                                                    fragment.logTag,
                                                                    "startConnectDevice()  连接失败，无法与网关通信"
                                                                )
                                                                fragment.contentView?.post {
                                                                    fragment.onConnectResult(
                                                                        false,
                                                                        R.string.tips_device_connect_failed
                                                                    )
                                                                }
                                                            }
                                                        } catch (e1: Exception) {
                                                            // A second failure ends the exchange with a failure
                                                            // result; no third attempt is made.
                                                            e1.printStackTrace()
                                                            Log.e(
                                                                fragment.logTag,
                                                                "startConnectDevice()  连接失败，无法与网关通信"
                                                            )
                                                            fragment.contentView?.post {
                                                                fragment.onConnectResult(
                                                                    false,
                                                                    R.string.tips_device_connect_failed
                                                                )
                                                            }
                                                        }
                                                    } finally {
                                                        // Runs on every way out of the try block, including
                                                        // the early return after failed pings. It removes
                                                        // the temporary hotspot network and re-enables the
                                                        // network in savedNetworkId, unless that is -1.
                                                        hotspotUtils.wifiManager?.removeNetwork(fragment.savedConfiguration!!.networkId)
                                                        if (fragment.savedNetworkId != -1) {
                                                            //重新连接之前的热点
                                                            hotspotUtils.wifiManager?.enableNetwork(fragment.savedNetworkId, true)
                                                        }
                                                        // Each close has its own try, so a failing close
                                                        // does not stop the others; close errors are
                                                        // ignored.
                                                        try {
                                                            bufferedWriter?.close()
                                                        } catch (e1: Exception) {
                                                        }
                                                        try {
                                                            inputStream?.close()
                                                        } catch (e1: Exception) {
                                                        }
                                                        if (null != socket) {
                                                            try {
                                                                socket.close()
                                                            } catch (e: Exception) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }.start()
                                        } else {
                                            Log.w(
                                                fragment.logTag,
                                                "startConnectDevice()  没有连接到热点网络，等待连接..."
                                            )
                                            // The hotspot is not joined yet. If the device sits on
                                            // some other network than the hotspot configuration,
                                            // that network is disabled and the link dropped, so it
                                            // does not keep holding the connection.
                                            if (hotspotUtils.connectionInfo != null) {
                                                val currentUtils = fragment.wifiUtils
                                                if (currentUtils != null) {
                                                    val currentNetworkId = currentUtils.networkId
                                                    if (currentNetworkId != -1 && currentNetworkId != fragment.savedConfiguration!!.networkId) {
                                                        //关闭wifi连接
                                                        fragment.wifiUtils?.wifiManager?.disableNetwork(currentNetworkId)
                                                        fragment.wifiUtils?.wifiManager?.disconnect()
                                                    }
                                                }
                                                // On every 15th run (checkCount 0, 15, 30 and so on)
                                                // the hotspot configuration is enabled again, which
                                                // is about once every 3 s at 200 ms per run.
                                                if (checkCount % 15 == 0) {
                                                    Log.w(
                                                        fragment.logTag,
                                                        "startConnectDevice()  没有连接到热点网络，尝试再次连接连接..."
                                                    )
                                                    fragment.wifiUtils?.wifiManager?.enableNetwork(
                                                        fragment.savedConfiguration!!.networkId,
                                                        true
                                                    )
                                                }
                                            }
                                        }
                                        // After a joined run checkCount goes from -1 to 0, so the
                                        // checkCount > 0 test below skips the re-post and the
                                        // worker thread owns the rest of the flow.
                                        checkCount = checkCount + 1
                                        if (checkCount < PING_CHECK_COUNT) {
                                            if (checkCount > 0) fragment.contentView?.postDelayed(
                                                this,
                                                200L
                                            )
                                        } else {
                                            // Reached on the 150th run without joining: the
                                            // hotspot network is removed, the previous one
                                            // restored and failure reported directly, since this
                                            // Runnable already runs on the view's thread.
                                            Log.e(
                                                fragment.logTag,
                                                "startConnectDevice()  无法连接到热点网络"
                                            )
                                            hotspotUtils.wifiManager?.removeNetwork(fragment.savedConfiguration!!.networkId)
                                            if (fragment.savedNetworkId != -1) hotspotUtils.wifiManager?.enableNetwork(fragment.savedNetworkId, true)
                                            fragment.onConnectResult(
                                                false,
                                                R.string.tips_device_connect_failed
                                            )
                                        }
                                    }
                                }, 200L)
                            }
                        } else {
                            // Wi‑Fi is off when the hotspot is found, so nothing is added and
                            // failure is reported at once.
                            Log.e(
                                fragment.logTag,
                                "startConnectDevice()  wifi被关了,连接失败"
                            )
                            fragment.onConnectResult(
                                false,
                                R.string.tips_can_not_open_wifi_service
                            )
                        }
                    }
                    // Returns after the first matching result, even when no wifiManager was
                    // available, so later results are not examined and no retry is scheduled.
                    return
                }
            }
            // retryCount is -2 only if an earlier scan already found the hotspot. In that case a
            // result list without it is ignored instead of starting new scans.
            if (retryCount >= 0) {
                //没有搜索到对应的热点网络,重试
                onScanFailed()
            }
        } else {
            // A null or empty list is counted as a miss without the retryCount check above.
            onScanFailed()
        }
    }

    /**
     * Counts a miss and schedules a new scan 800 ms later. Starting from 0, misses 1 to 9 each
     * trigger a rescan, and the 10th reports that the hotspot was not found.
     */
    override fun onScanFailed() {
        //搜索不到目标热点网络,检测是否需要重试,如果已经重试10次还未搜到,则退出
        retryCount++
        val maxRetryCount = 10
        if (retryCount < maxRetryCount) {
            // Clears every pending callback and message on the fragment's handler before the next
            // scan is queued. That same handler is then passed to scanWifi.
            fragment.handlerOf().removeCallbacksAndMessages(null)
            fragment.contentView?.postDelayed({
                // Passes this instance again, so the next scan result reaches the same callback
                // and its retryCount keeps counting.
                wifiUtils.scanWifi(
                    fragment.hotspotContext!!,
                    fragment.handlerOf(),
                    this@HotspotScanCallback
                )
            }, 800)
        } else {
            Log.e(
                fragment.logTag,
                "startConnectDevice()  搜索不到热点网络，连接失败!!!"
            )
            // Reported directly on the thread that delivered the scan failure.
            fragment.onConnectResult(
                false,
                R.string.tips_not_find_device_hotspot
            )
        }
    }

    /** Escapes backslashes and single quotes so the value stays inside its single-quoted string. */
    private fun escapeValue(value: String) = value.replace("\\", "\\\\").replace("'", "\\'")
}
