/*
 * Reacts to heartbeat and connectivity broadcasts, but only while a user is logged in. A timer
 * heartbeat from this app without the boot flag calls IotManager.disconnect. A boot heartbeat or a
 * connectivity event wakes a single background probe thread. That thread pings hosts, announces
 * reachability with a local broadcast, stores it in IotManager.connected, then starts or updates
 * each registered engine by service type. The receiver and the thread share the static
 * monitorThread reference and use the interned action string as their lock and wait/notify
 * monitor.
 */
package com.velleza.smartrobot.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class HeartKeepingBroadcastReceiver extends BroadcastReceiver {
	// 默认创建空的监视线程
	private static Thread monitorThread;
	public static final boolean[] flagHolder = { false };

	@Override
	public synchronized void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// An intent without an AppId extra yields null here, so it counts as coming from another
		// app.
		boolean isFromSelfApp = context.getPackageName().equals(intent.getStringExtra("AppId"));
		IotManager.logger.warn("HeartKeepingBroadcastReceiver", "接收到广播:" + action);
		if (VellezaConfig.isUserLoggedIn()) {
			if ("com.velleza.smartrobot.iot.ACTION.HeartKeeping".equals(action)) {

				if (isFromSelfApp) {
					if (intent.getBooleanExtra("IsBootUp", false)) {
						startNetworkProbe(VellezaApplication.getInstance());
					} else {
						IotManager.logger.warn("HeartKeepingBroadcastReceiver", "执行定时任务,发送心跳包...");
						IotManager.disconnect();
					}
				} else {
					IotManager.logger.warn("HeartKeepingBroadcastReceiver",
							"不是当前app发出的广播:FromApp: " + intent.getStringExtra("AppId")
									+ " ,ToApp: " + context.getPackageName());
				}
			} else {
				// The custom connectivity action is handled only on API 21 and up and only when it
				// comes from this app; the system CONNECTIVITY_ACTION is handled from any sender.
				if (VellezaApplication.getInstance().isAppRunningInAPI21AndUp()
						&& "com.velleza.smartrobot.CONNECTIVITY_CHANGE".equals(action)) {

					if (isFromSelfApp) {
						startNetworkProbe(VellezaApplication.getInstance());
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					startNetworkProbe(VellezaApplication.getInstance());
				}
			}
		} else {
			IotManager.logger.warn("HeartKeepingBroadcastReceiver", "用户没有登录，不处理");
		}
	}

	private void startNetworkProbe(final Context context) {

		// Only one probe thread exists at a time; later calls just notify the existing one.
		if (null == monitorThread) {
			monitorThread = new Thread() {
				boolean running = false;

				@Override
				public void run() {
					// The first pass runs as soon as the thread starts; each later pass waits for
					// a notify on the shared string monitor.
					while (monitorThread != null) {
						try {
							// 检查网络
							NetworkInfo info = getActiveNetworkInfo(context);
							IotManager.logger.warn("HeartKeepingBroadcastReceiver", "网络测试线程开始监听网络:" + info);
							IotManager iotManager = IotManager.getInstance();
							if (null != iotManager && !IotManager.getEngines().isEmpty()) {

								boolean anyone = false;
								if (null != info && info.isConnected()) {
									// Hosts are tried in order, and the first that answers ends
									// the search. With no connected network no host is pinged and
									// reachability stays false.
									for (String host : new String[] { IotConfig.defaultHosts[0], "www.baidu.com",
											"www.cnnic.net.cn", "www.pbc.gov.cn", "www.gov.cn" }) {
										if (pingHost(host)) {
											anyone = true;
											break;
										}
									}

								}

								if (anyone) {
									Intent networkConnectedAndActivedIntent = new Intent(
											"com.velleza.smartrobot.iot.ACTION.NetworkConnectedAndActived");
									LocalBroadcastManager.getInstance(context)
											.sendBroadcast(networkConnectedAndActivedIntent);
								}

								iotManager.connected = anyone;

								Map<String, BaseIotServiceEngine> engines = IotManager.getEngines();
								for (String key : engines.keySet()) {
									BaseIotServiceEngine engine = engines.get(key);

									// 蓝牙类信号不做此类检查
									if (null != engine) {
										IotManager.logger.error("HeartKeepingBroadcastReceiver",
												"*****************检查"
														+ engine.getClass().getSimpleName() + "[" + key
														+ "]***************");
									} else {
										continue;
									}

									// Example: on mobile data with a host answering, a stopped
									// Cloud engine is started, but a stopped MQTT engine is left
									// alone because its branch needs Wi-Fi. Bluetooth engines get
									// no action.
									switch (engine.getServiceType()) {
									case Bluetooth:
										if (null != info) {
											info.getType();
										}
										break;
									case UDP:
									case TCP:
									case MQTT:
										// 仅在WIFI网络下处理
										if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
											if (anyone) {
												if (!engine.isRunning()) {
													iotManager.startService(context, engine.getConfig());
												}
											} else {
												iotManager.updateConfig(engine.getConfig());
											}
										}

										// Having no active network also leads to updateConfig, as
										// does the Wi-Fi-but-unreachable case above.
										if (null == info) {
											iotManager.updateConfig(engine.getConfig());
										}

										break;

									case Cloud:
										// 蓝牙网络以外的网络都处理
										if (null != info && info.getType() != ConnectivityManager.TYPE_BLUETOOTH) {
											if (anyone) {
												if (!engine.isRunning()) {
													iotManager.startService(context, engine.getConfig());
												}
											} else {
												iotManager.updateConfig(engine.getConfig());
											}
										}

										if (null == info) {
											iotManager.updateConfig(engine.getConfig());
										}
										break;
									default:
										break;
									}
								}
							}
						} catch (Exception e) {
							// A failing pass is only printed; the thread still reaches the wait
							// below and can be woken again.
							e.printStackTrace();
						}

						synchronized ("com.velleza.smartrobot.iot.ACTION.HeartKeeping") {
							try {
								IotManager.logger.warn("HeartKeepingBroadcastReceiver", "网络测试线程开始等待...");
								"com.velleza.smartrobot.iot.ACTION.HeartKeeping".wait();
							} catch (InterruptedException e) {
								// 退出循环停止线程
								monitorThread = null;
								e.printStackTrace();
								break;
							}
						}
					}

					// Clearing the reference on exit lets the next startNetworkProbe call create a
					// fresh thread.
					monitorThread = null;
				}
			};
			monitorThread.start();
		}

		// String literals with the same text are one interned object, so this lock and notify
		// reach the monitor the probe thread waits on.
		synchronized ("com.velleza.smartrobot.iot.ACTION.HeartKeeping") {
			IotManager.logger.warn("HeartKeepingBroadcastReceiver", "开始唤醒网络测试线程");
			long startTime = System.currentTimeMillis();
			"com.velleza.smartrobot.iot.ACTION.HeartKeeping".notify();
			IotManager.logger.warn("HeartKeepingBroadcastReceiver",
					"已经唤醒网络测试线程,共耗时:" + (System.currentTimeMillis() - startTime) + "ms");
		}
	}

	public static final boolean pingHost(String ip) {
		if (ip == null)
			return false;
		String result = null;
		Process p = null;
		try {
			IotManager.logger.warn("------ping-----", "开始Ping:" + ip + " ...");
			// Sends three echo requests with an overall deadline of 100 seconds, which is what -c
			// and -w mean for the Linux ping command.
			p = Runtime.getRuntime().exec("ping -c 3 -w 100 "+ip);
			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer str = new StringBuffer();
			String s = null;
			// Output is drained fully before waitFor, so the process cannot stall on a full pipe;
			// the text is only logged.
			while ((s = br.readLine()) != null) {
				str.append(s);
			}
			IotManager.logger.debug("------ping-----", "result content : " + str.toString());
			int status = p.waitFor();
			// ping the ip 3 times，if three times no response,the ip can be seen
			// as lost
			if (status == 0) {
				result = "success";
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {

			IotManager.logger.warn("----result---", "result = " + result);
		}
		return false;
	}

	// 获取当前有效网络类型
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// Returns null for a null context, for a missing ConnectivityManager, or when the system
		// reports no active network.
		if (context == null) {
			return null;
		}

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			return manager.getActiveNetworkInfo();
		}

		return null;
	}

}
