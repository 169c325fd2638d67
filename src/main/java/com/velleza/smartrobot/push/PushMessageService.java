/*
 * Runs as a started Android service that receives push payloads through a package-scoped
 * broadcast, queues them in arrival order, and lets one worker thread parse each payload into
 * message rows, store them and raise notifications plus a local broadcast. The queue is shared
 * between the main-thread receiver and the worker under the PushMessageService.class monitor,
 * using wait/notify. onCreate must register the receiver and set INSTANCE before onStartCommand
 * starts the worker, and onDestroy unregisters it before stopping the worker. Static helpers
 * schedule or cancel a wake-up alarm. A nested receiver reacts to heartbeat and connectivity
 * broadcasts by pinging hosts and then starting, restarting or stopping the push task through
 * INSTANCE.
 */
package com.velleza.smartrobot.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.activity.WeChatActivity;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.HeartKeepingBroadcastReceiver;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smartrobot.utils.RequestManager;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushMessageService extends Service {

	private static final String TAG = "PushMessageService";
	/**
	 * Monitor that PushHeartKeepingBroadcastReceiver notifies on each heartbeat broadcast that is
	 * not a boot-up request, waking one thread waiting on it.
	 */
	private static final Object Lock = new String("Lock");
	/**
	 * 心跳包间隔时间(毫秒)
	 */
	public static final long HeartBeatIntervalMillis = 2 * 60 * 1000L;

	private NotificationManager messageNotificatioManager = null;
	/**
	 * Local broadcast sent by notifyNewMessage, carrying the Sender, Receiver, IsVoice and
	 * EarliestMessageId extras.
	 */
	public static final String Action_MessageUpdated = "com.velleza.smartrobot.Action.MessageUpated";

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding yields no interface.
		return null;
	}

	/**
	 * Rebuilds the PendingIntent exactly as runTimerAlarmTask does (same action, target class and
	 * request code 0) so that AlarmManager matches it and cancels that repeating alarm; extras
	 * play no part in the match.
	 */
	@SuppressLint("WrongConstant")
	public static void cancelTimerAlarmTask() {
		Context context = VellezaApplication.getInstance();
		Intent intent = new Intent(PushHeartKeepingBroadcastReceiver.Action);
		intent.setClass(context, HeartKeepingBroadcastReceiver.class);
		intent.putExtra("AppId", context.getPackageName());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * 定时执行任务
	 * 
	 * @param intervalMillis 定时器执行任务的间隔时间
	 */
	public static void runTimerAlarmTask(long intervalMillis) {
		Context context = VellezaApplication.getInstance();
		Intent intent = new Intent(PushHeartKeepingBroadcastReceiver.Action);
		intent.setClass(context, HeartKeepingBroadcastReceiver.class);
		intent.putExtra("AppId", context.getPackageName());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first trigger is the current elapsed time, so the first broadcast fires at once and
		// then every intervalMillis; with HeartBeatIntervalMillis (2*60*1000 = 120000 ms) that
		// gives ticks at 0, 120000, 240000 ms and so on.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 定时器的第一个参数有四个常量表示：
		// AlarmManager.ELAPSED_REALTIME:相对开机时间（包括休眠时间）,不唤醒cpu
		// AlarmManager.ELAPSED_REALTIME_WAKEUP:相对开机时间,休眠的时候也会唤醒cpu
		// AlarmManager.RTC:UTC时间（墙上显示）
		// AlarmManager.RTC_WAKEUP:UTC时间（墙上显示）

		// 从开机到现在的毫秒数 SystemClock.elapsedRealtime()
		// 1970-1-1开始的毫秒数 System.currentTimeMillis()
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intervalMillis, pendingIntent);

		// On API 23+ a one-shot alarm is added with request code 1, which keeps it a PendingIntent
		// separate from the repeating one; setAndAllowWhileIdle may fire while the device is idle,
		// when repeating alarms are deferred.
		if (Build.VERSION.SDK_INT >= 23) {
			PendingIntent idlePendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), idlePendingIntent);
		}
	}

	/**
	 * Package-specific action string built in onCreate; mBroadcastReceiver ignores any intent
	 * whose action differs from it.
	 */
	private String action;
	private Thread AcceptThread;
	private Thread SendThread;
	private Handler mHandler;
	private RequestManager requestManager;

	/**
	 * Holds the most recently created service so the static receiver code can reach its mPopSocket
	 * and push task from another thread.
	 */
	static PushMessageService INSTANCE;

	@Override
	public void onCreate() {
		IotManager.logger.warn(TAG, "PushMessageService创建成功");

		super.onCreate();
		INSTANCE = this;
		// Created on the main thread in onCreate, so runnables posted to it, including
		// notifyNewMessage calls, run on the main thread.
		mHandler = new Handler();
		requestManager = RequestManager.getInstance(getApplicationContext());

		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		action = getPackageName() + ".Action.UserMsgPush";
		// API 33+ requires an export flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps other
		// apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, new IntentFilter(action));
		}
	}

	boolean isRunning = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IotManager.logger.warn(TAG, "PushMessageService开始启动...");
		Boolean bool = VellezaConfig.getConfig(VellezaConfig.Config.PushEnable, boolean.class);
		// A missing PushEnable setting counts as enabled.
		bool = bool == null ? true : bool;

		if (bool) {
			// The isRunning guard stops repeated start commands from spawning a second accept
			// thread.
			if (!isRunning) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// A service started via startForegroundService on API 26+ must call
					// startForeground promptly; it posts a bare notification with id 1002 on the
					// app's channel.
					startForeground(1002, new NotificationCompat.Builder(this, VellezaApplication.getInstance().NotificationChannelId).build());
				}
				startPushTask();
			}
		} else {
			stopSelf();
		}

		return 3;
	}

	public Notification getNotification(Context context, String title) {
		NotificationCompat.Builder mBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder = new NotificationCompat.Builder(context, VellezaApplication.getInstance().NotificationChannelId);

		} else {
			mBuilder = new NotificationCompat.Builder(context);
		}

		// 设置灯光
		mBuilder.setLights(0xFF00FF00, 300, 1000);
		// 设置图标
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		// 标题
		mBuilder.setContentTitle(title);
		// 点击后自动取消
		mBuilder.setAutoCancel(true);
		// Ongoing keeps the notification from being swiped away, while auto-cancel still clears it
		// when tapped.
		mBuilder.setOngoing(true);

		return mBuilder.build();
	}

	/**
	 * 
	 * @param msg
	 *            消息实体
	 * @param triggerMessageId
	 *            最早一条消息的Id
	 */
	private void notifyNewMessage(MG_UserMsgM msg, String triggerMessageId) {

		VellezaApplication gpscontext = VellezaApplication.getInstance();
		// The voice flag comes from an exact match of Desc with the voice marker string; it picks
		// the target activity class and the notification id below.
		boolean isVoice = "[SHX520_434B_Voice]".equals(msg.Desc);

		Intent pushMessageReceiveBroadcastIntent = new Intent(Action_MessageUpdated);
		pushMessageReceiveBroadcastIntent.putExtra("Sender", msg.From);
		pushMessageReceiveBroadcastIntent.putExtra("Receiver", msg.To);
		pushMessageReceiveBroadcastIntent.putExtra("IsVoice", isVoice);
		pushMessageReceiveBroadcastIntent.putExtra("EarliestMessageId", triggerMessageId);
		// LocalBroadcastManager delivers only inside this process.
		LocalBroadcastManager.getInstance(VellezaApplication.getInstance()).sendBroadcast(pushMessageReceiveBroadcastIntent);

		Notification notification2 = getNotification(gpscontext, msg.Title);
		// DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
		notification2.defaults = Notification.DEFAULT_ALL;

		// 进入消息中心的意图
		Intent messageCenterIntent = new Intent(gpscontext, MessageActivity.class);
		if (isVoice)
			messageCenterIntent.setClass(gpscontext, WeChatActivity.class);

		messageCenterIntent.putExtra("Sender", msg.From);
		messageCenterIntent.putExtra("Receiver", msg.To);
		messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so an
		// older notification for the same activity opens with the newest Sender and Receiver.
		PendingIntent messagePendingIntent = PendingIntent.getActivity(gpscontext, 0, messageCenterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification2.contentIntent = messagePendingIntent;

		IotManager.logger.warn("通知推送的消息:" + msg);
		// Voice and text notifications use two fixed ids, so one of each can be shown, and each
		// new one replaces the previous one of its kind.
		messageNotificatioManager.notify(isVoice ? -5583736 : -257241976, notification2);

	}

	@Override
	public void onDestroy() {
		IotManager.logger.error(TAG, "PushMessageService被销毁");

		GenericDao.release(this);
		// The receiver is unregistered before the worker stops, so no payload is queued once
		// shutdown starts.
		unregisterReceiver(mBroadcastReceiver);
		stopPushTask();

		super.onDestroy();
	}

	PopSocket mPopSocket;
	// 收到而还未处理的推送, 按到达顺序
	private final LinkedList<String> allPushMessages = new LinkedList<String>();
	/**
	 * Elapsed-realtime stamp of the last payload that scheduled notifications; it throttles them
	 * to at most one batch per 500 ms.
	 */
	private long lastReceiveTime;

	void startPushTask() {
		final Pattern pattern = Pattern.compile("http[s]?://([\\w]+\\.)+[\\w]+(/[\\w\\./?%&,=@#\\(\\)]*)?$");
		// Set before the thread starts, so the loop does not exit at once.
		isRunning = true;

		AcceptThread = new Thread() {
			@Override
			public void run() {

				while (isRunning) {
					synchronized (PushMessageService.class) {
						try {
							IotManager.logger.warn(TAG, "PushMessageService正在等待云端推送消息...");
							// The empty check and wait happen while holding the same monitor the
							// receiver uses to add and notify, so a payload added before the wait
							// cannot be missed; wait releases the monitor while blocked.
							if (allPushMessages.isEmpty())
								PushMessageService.class.wait();

							// Logging out breaks the loop; isRunning is still true then, which
							// triggers the restart broadcast after the loop.
							if (VellezaConfig.isUserLoggedIn() == false)
								break;

							VellezaUser currentUser = VellezaConfig.getCurrentUser();
							// poll removes the oldest queued payload.
							JSONObject jsonObject = new JSONObject(allPushMessages.poll());

							IotManager.logger.warn(TAG, "PushMessageService 获取完毕...");
							EasyUIDataGrid<MG_UserMsgM> gridData = new EasyUIDataGrid<MG_UserMsgM>();
							gridData.setValue(jsonObject, MG_UserMsgM.class);
							List<MG_UserMsgM> rows = gridData.getRows();
							IotManager.logger.warn("EasyUIDataGrid=" + rows);

							final String snum = VellezaConfig.getCurrentSerialNumber();
							if (rows != null && rows.size() > 0) {
								GenericDao dao = new GenericDao(PushMessageService.this, SmartRobotDbHelper.DATABASE_NAME,
										null,
										SmartRobotDbHelper.DATABASE_VERSION, 1);
								IotManager.logger.warn(TAG, "当前Gps用户:" + currentUser.getLoginName());

								int lastMessgeIndex = -1;
								int lastVoiceIndex = -1;
								MG_UserMsgM firstMessage = null;
								MG_UserMsgM lastMessage = null;

								for (int i = 0; i < rows.size(); i++) {
									MG_UserMsgM model = rows.get(i);

									// Marks rows sent from the current device's serial number;
									// only those count toward the last-message, last-voice and
									// earliest-message picks below.
									boolean ismine = model.From.equals(snum);
									if ("[SHX520_434B_Voice]".equals(model.Desc)) {
										// Each match overwrites the index, so after the loop it
										// points to the last voice row from this device;
										// lastMessgeIndex works the same way for non-voice rows.
										if (ismine)
											lastVoiceIndex = i;

										if (!TextUtils.isEmpty(model.Url))
											model.setDownloadState(1);
									} else if (ismine) {
										lastMessgeIndex = i;
									}

									// 用于地图上显示
									if (model.getLocal() != null) {
										model.setOffsetLatlng(String.format("%s,%s", model.getLocal().OffsetLat, model.getLocal().OffsetLng));

										if (!TextUtils.isEmpty(model.getLocal().A_Desc)) {
											Matcher matcher = pattern.matcher(model.getLocal().A_Desc);
											if (matcher.find())
												model.setLocal_desc(matcher.group());
										}
									}

									if (model.getCreateTime() == null)
										model.setCreateTime(new Date(System.currentTimeMillis()));

									// 实现多Gps数据处理.
									model.setUserId(currentUser.getLoginName());

									// 记录本设备消息中最早的一条
									if (ismine) {
										// Each own row is compared one step late: firstMessage is
										// checked against the previous own row before lastMessage
										// moves on, so the newest own row never takes part; for
										// times 30, 10, 20 firstMessage ends at 10.
										if (lastMessage == null) {
											lastMessage = model;
											firstMessage = lastMessage;
										}

										if (firstMessage.CreateTime.getTime() > lastMessage.CreateTime.getTime())
											firstMessage = lastMessage;

										lastMessage = model;
									}

								}

								IotManager.logger.warn(TAG, "保存到数据库...");
								// All rows are stored, including rows not sent from this device.
								dao.insertAll(rows);
								IotManager.logger.warn(TAG, "保存数据完毕!");

								final MG_UserMsgM lastMsg = lastMessgeIndex == -1 ? null : rows.get(lastMessgeIndex);
								final MG_UserMsgM lastVoiceMsg = lastVoiceIndex == -1 ? null : rows.get(lastVoiceIndex);
								final String earliestMessageId = firstMessage != null ? firstMessage._id : null;

								// A payload arriving within 500 ms of the last scheduled one is
								// saved but not notified; for payloads at 1000, 1300 and 1600 ms
								// only the first and third schedule notifications, each after a
								// 600 ms delay.
								if (SystemClock.elapsedRealtime() - lastReceiveTime > 500) {
									lastReceiveTime = SystemClock.elapsedRealtime();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {

											if (lastMsg != null)
												notifyNewMessage(lastMsg, earliestMessageId);

											if (lastVoiceMsg != null)
												notifyNewMessage(lastVoiceMsg, earliestMessageId);

										}
									}, 600);
								}

							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// isRunning is still true only when the loop ended through the logged-out break,
				// not through stopPushTask; in that case a boot-up broadcast is sent 5 seconds
				// later to try a restart.
				if (isRunning) {
					// 推送线程退出后,5秒后发送广播尝试重新启动
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(PushHeartKeepingBroadcastReceiver.Action);
							intent.setClass(PushMessageService.this, HeartKeepingBroadcastReceiver.class);
							intent.putExtra(PushHeartKeepingBroadcastReceiver.Extra_IsBootUp, true);
							sendBroadcast(intent);
						}
					}, 5000);
				}
			}
		};
		AcceptThread.start();

	}

	void stopPushTask() {

		try {
			// The socket is closed first; the failures of each step are caught separately, so
			// later steps still run.
			if (mPopSocket != null)
				mPopSocket.Close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Cleared before the interrupt so that the woken worker sees false, leaves its loop and
		// skips the restart broadcast.
		isRunning = false;

		try {
			if (AcceptThread != null) {
				// Interrupting a thread blocked in wait raises InterruptedException, which the
				// worker's catch absorbs before it rechecks isRunning.
				AcceptThread.interrupt();
				AcceptThread = null;
			}
		} catch (Exception ex) {
		}

		try {
			if (SendThread != null) {
				SendThread.interrupt();
				SendThread = null;
			}
		} catch (Exception ex) {
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Runs on the main thread; payloads arriving while the task is stopped are dropped
			// rather than queued.
			if (action.equals(intent.getAction()) == false)
				return;

			if (isRunning) {
				synchronized (PushMessageService.class) {

					allPushMessages.add(intent.getStringExtra("PushMessages"));

					// Wakes the single worker if it is waiting on the empty queue.
					PushMessageService.class.notify();
				}
			}
		}
	};

	/**
	 * Runs the system ping with 3 echo requests and a 100-second deadline, reading all output
	 * before waitFor so the process cannot stall on a full pipe; exit status 0 means reachable. It
	 * blocks, so tryBootUp calls it off the main thread, and a null host returns false without
	 * running anything.
	 */
	public static final boolean ping(String host) {

		if (host == null)
			return false;

		String result = null;

		try {
			IotManager.logger.warn("------ping-----", "开始Ping:" + host + " ...");
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + host);
			// ping -c 3 -w 100 中 ，-c 是指ping的次数 3是指ping 3次 ， -w 100
			// 以秒为单位指定超时间隔，是指超时时间为100秒
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			IotManager.logger.debug("------ping-----", "result content : " + stringBuffer.toString());
			// ping的状态
			int status = p.waitFor();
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
			IotManager.logger.warn("----ping---", "result = " + result);
		}
		return false;
	}

	public static NetworkInfo getActiveNetwork(Context context) {
		if (context == null)
			return null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return null;
		return connectivityManager.getActiveNetworkInfo();
	}


	public static class PushHeartKeepingBroadcastReceiver extends BroadcastReceiver {

		public static final String Extra_IsBootUp = "IsBootUp";

		public static final String Action = "com.velleza.smartrobot.ACTION.PushHeartKeeping";

		@Override
		public synchronized void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts built by runTimerAlarmTask put the package name in AppId; the Action and
			// custom connectivity branches act only when it matches.
			boolean issamepackagename = context.getPackageName().equals(intent.getStringExtra("AppId"));

			IotManager.logger.warn(TAG, "PushHeartKeepingBroadcastReceiver接收到广播:" + action);

			Boolean bool = VellezaConfig.getConfig(VellezaConfig.Config.PushEnable, boolean.class);
			boolean userLoggedIn = VellezaConfig.isUserLoggedIn();

			if (!userLoggedIn)
				IotManager.logger.warn("PushHeartKeepingBroadcastReceiver", "用户没有登录，不处理");

			// Nothing happens unless a user is logged in and PushEnable is not false; a missing
			// setting counts as enabled.
			if (userLoggedIn && (bool == null || bool)) {
				if (PushHeartKeepingBroadcastReceiver.Action.equals(action)) {
					if (issamepackagename) {
						// IsBootUp requests a service check and restart; a plain tick only
						// notifies Lock.
						if (intent.getBooleanExtra(Extra_IsBootUp, false)) {

							IotManager.logger.warn("PushHeartKeepingBroadcastReceiver", "尝试重新启动PushMessageService...");
							tryBootUp(context);
						} else {

							IotManager.logger.warn("PushHeartKeepingBroadcastReceiver", "执行定时任务,发送心跳包...");
							synchronized (Lock) {
								Lock.notify();
							}

						}
					}
				} else if (VellezaApplication.getInstance().isAppRunningInAPI21AndUp()) {
					// Reached for actions other than Action: when isAppRunningInAPI21AndUp is
					// true, only the app's own connectivity action with a matching AppId counts;
					// otherwise the system CONNECTIVITY_ACTION triggers tryBootUp with no AppId
					// check.
					if (issamepackagename && "com.velleza.smartrobot.CONNECTIVITY_CHANGE".equals(action))
						tryBootUp(context);
				} else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					tryBootUp(context);
				}
			}

		}

		public static boolean isServiceRun(Context context, Class<? extends Service> cls) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 1000 running services and compares class names.
			List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
			for (ActivityManager.RunningServiceInfo info : runningServices) {
				if (info.service.getClassName().equals(cls.getName())) {
					return true;
				}
			}
			return false;
		}

		private void tryBootUp(final Context context) {

			final NetworkInfo ni = getActiveNetwork(context);
			IotManager.logger.warn("PushHeartKeepingBroadcastReceiver", "网络监听:" + ni);

			final VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
			// The login must be fresh: 20*24*60*60*1000 = 1,728,000,000 ms, so a login older than
			// 20 days ends the call here.
			if (user == null || !user.isLogined() || (System.currentTimeMillis() - user.lastLoginedTime > (20 * 24 * 60 * 60 * 1000L)))
				return;

			if (TextUtils.isEmpty(VellezaConfig.getCurrentSerialNumber()))
				return;

			// Pinging can block up to 100 seconds per host, so the checks run on a new thread.
			new Thread() {
				@Override
				public void run() {
					boolean canping = false;

					if (ni != null && ni.isConnected()) {
						String host = INSTANCE != null && INSTANCE.mPopSocket != null ? INSTANCE.mPopSocket.domain : null;
						// The live socket's domain is tried first, followed by the fixed hosts; a
						// null first entry makes ping return false and the next host is tried, and
						// the loop stops at the first reachable host.
						String[] hosts = new String[] { host, "www.baidu.com", "www.cnnic.net.cn", "www.pbc.gov.cn", "www.gov.cn" };
						for (String domain : hosts) {
							canping = ping(domain);
							if (canping)
								break;
						}
					}

					boolean isrunning = isServiceRun(context, PushMessageService.class);
					// Counts as running only if the system lists the service and INSTANCE has a
					// socket.
					isrunning = isrunning && INSTANCE != null && INSTANCE.mPopSocket != null;

					// Network reachable and service running: the push task is restarted if the
					// socket is down or its user is not logged in. Reachable but not running: the
					// service is started, in foreground mode on API 26+. Unreachable but the
					// socket reports connected: the push task is stopped.
					if (canping) {
						if (isrunning) {
							if (!INSTANCE.mPopSocket.isSocketConnected() || !INSTANCE.mPopSocket.isGpsUserLogined()) {
								IotManager.logger.error("PushHeartKeepingBroadcastReceiver", "*****************启动PushMessageService***************");
								INSTANCE.stopPushTask();
								INSTANCE.startPushTask();
							}

						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								context.startForegroundService(new Intent(context, PushMessageService.class));
							else
								context.startService(new Intent(context, PushMessageService.class));
						}

					} else if (isrunning && INSTANCE.mPopSocket.isSocketConnected()) {
						IotManager.logger.error("PushHeartKeepingBroadcastReceiver", "*****************关闭PushMessageService***************");
						INSTANCE.stopPushTask();
					}
				}
			}.start();
		}
	}

}
