/*
 * Runs a background loop for the logged-in user that deletes overdue local messages, pulls missed
 * messages from the server page by page, stores them and tells registered listeners. start() and
 * stop() share the static enabled flag with the loader, and they share the MessageCenter.class
 * monitor, whose notify cuts short the loader's 30-second wait. The loader publishes its own
 * thread in a field, and start() waits until that field is null before it runs the loader again.
 * One missed message per sync, recorded while pages are read, can then raise a system
 * notification, a new-device event or a security alarm.
 */
package com.quavarel.mobile.sdk.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.NotificationHelper;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenter {

	/**
	 * Add, remove and both notify methods lock on this list, and callbacks run while that lock is
	 * held.
	 */
	private static final List<Listener> listeners = new ArrayList<MessageCenter.Listener>();

	/**
	 * The loader's loop checks this flag. Only the starter thread in start() sets it to true, and
	 * it does so after any earlier loader has exited.
	 */
	private static boolean enabled = false;

	public static void clearListeners() {
		listeners.clear();
	}

	/**
	 * One Runnable serves every start(), so its fields (thread, dao, pendingNotify) carry over
	 * from one run to the next.
	 */
	private static final MissingMsgLoader loader = new MissingMsgLoader();

	public static void start() {
		if (UserManager.isLogined()) {
			// Clearing the flag and notifying wakes a loader that is waiting, so it leaves its
			// loop before the new one begins.
			synchronized (MessageCenter.class) {
				enabled = false;
				MessageCenter.class.notify();
			}

			// The loader is the thread's target, so super.run() below runs MissingMsgLoader.run on
			// this new thread.
			new Thread(loader) {

				@Override
				public void run() {
					ThreadUtils.setBackgroundPriority();
					// 等待loader线程完全结束，才能执行后面的代码
					while (loader.thread != null) {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// 结束后再等待5s，再开始同步消息
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
                    // The flag must be true before super.run(), or the loader's while condition
                    // fails at once and it exits.
                    MessageCenter.enabled = true;
                    super.run();
                }
			}.start();
		}
	}

	/**
	 * The loader ends after its current cycle; notify only shortens a 30 s wait that is already in
	 * progress.
	 */
	public static void stop() {
		synchronized (MessageCenter.class) {
			enabled = false;
			MessageCenter.class.notify();
		}
	}

	/**
	 * 清除新消息的通知栏提醒
	 */
	public static void clearNewMessageAlert() {
		Context context = SdkManager.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the notification id for the common-message action, the same action that loadMsgs
		// posts with.
		manager.cancel(NotificationHelper.getNotificationId(context, "com.quavarel.mobile.Action_Common_Message"));
	}

	/**
	 * Starts the next sync cycle at once instead of after 30 s; the enabled flag is left as it is.
	 */
	public static void wakeUp() {
		synchronized (MessageCenter.class) {
			MessageCenter.class.notify();
		}
	}

	public static void addListener(Listener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeListener(Listener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public interface Listener {
		void onMsgList(List<ShareMsg> msgs);

		void onMsg(ShareMsg msg);
	}

	/**
	 * A null or empty list reaches no listener; the loader uses this for the overdue messages it
	 * has deleted.
	 */
	public static void notifyMsgs(List<ShareMsg> msgs) {
		if (msgs != null && msgs.size() > 0) {
			synchronized (listeners) {
				for (Listener listener : listeners) {
					if (listener != null) {
						listener.onMsgList(msgs);
					}
				}
			}
		}
	}

	public static void dispatchMsg(ShareMsg msg) {
		ShareMsgDao dao = ShareMsgDao.getInstance();
		if (msg == null || msg.type == null) {
			Log.e("ShareMsgDataCenter", "");
		}
		
		// Video-type messages are neither saved nor passed to listeners.
		if(!ShareMsgDao.isVideoType(msg.type)){
			// 如果数据库里没有该消息则插入数据库
			if(!dao.hasMsg(msg.msg_id, msg.dest_mobile)){
				// The latest message time is updated from send_time only when the message is new,
				// matched by msg_id and dest_mobile; listeners below get the message either way.
				ShareMsgManager.saveLatestMsgTime(msg.send_time);
				dao.saveMsg(msg, UserManager.getCurrentUser());
			}

			synchronized (listeners) {
				for (Listener listener : listeners) {
					if (listener != null) {
						listener.onMsg(msg);
					}
				}
			}
		}

	}

	/**
	 * Parses the map that fetchPage builds. Keys that are missing keep their defaults: code -1,
	 * counts 0, lastTime null. A value of the wrong type throws ClassCastException, which loadMsgs
	 * catches.
	 */
	private static class SyncResult {
		public SyncResult(Map<String, Object> ret) {
			parse(ret);
		}

		public void parse(Map<String, Object> ret) {
			if (ret == null || ret.size() == 0) {
				AppLog.error("ShareMsgDataCenter", "");
				return;
			}
			// Reads the status code under the same key that fetchPage writes it to.
			if (ret.get("") != null) {
				code = (Integer) ret.get("");
			}

			if (ret.get("the_last_time") != null) {
				lastTime = (String) ret.get("the_last_time");
			}
			if (ret.get("handle_share_count") != null) {
				handleShareCount = (Integer) ret.get("handle_share_count");
			}
			if (ret.get("handle_sys_count") != null) {
				handleSysCount = (Integer) ret.get("handle_sys_count");
			}
			if (ret.get("share_count") != null) {
				shareCount = (Integer) ret.get("share_count");
			}
			if (ret.get("sys_count") != null) {
				sysCount = (Integer) ret.get("sys_count");
			}
		}
		
		@Override
		public String toString() {
			return "" + code + ", the_last_time=" + lastTime + ", handle_share_count=" + handleShareCount + ", handle_sys_count=" + handleSysCount + ", share_count=" + shareCount + ", sys_count=" + sysCount;
		}

		String lastTime;
		int handleShareCount;
		int handleSysCount;
		int shareCount;
		int sysCount;
		int code = -1;
	}

	/**
	 * Each cycle deletes overdue local messages, syncs from the last known time, then waits 30 s
	 * or until notified, for as long as enabled is set and a user is logged in.
	 */
	private static class MissingMsgLoader implements Runnable {
		ShareMsgDao dao;

		Thread thread = null;

		private boolean running = true;

		@Override
		public void run() {
			// Published so that start() can tell a loader is still running.
			thread = Thread.currentThread();
			dao = ShareMsgDao.getInstance();

			while (MessageCenter.enabled && UserManager.isLogined()) {

				List<ShareMsg> overdueMsgs = new ArrayList<ShareMsg>();
				try {
					// Any failure while querying or checking is printed, and the cycle goes on
					// with whatever was collected so far.
					List<ShareMsg> localMsgs = queryOverdueMsgs();
					if (localMsgs != null) {
						for (int i = 0; i < localMsgs.size(); i++) {
							ShareMsg msg = localMsgs.get(i);
							boolean isOverdue = ShareMsgManager.isOvertime2(msg);
							if (isOverdue) {
								overdueMsgs.add(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 删除过期消息并通知给接收者
				if (overdueMsgs.size() > 0) {
					for (int i = overdueMsgs.size() - 1; i >= 0; i--) {
						ShareMsg msg = overdueMsgs.get(i);
						boolean result = dao.delMsg(msg);
						AppLog.debug("ShareMsgDataCenter", "delOverdueMsg 删除过期消息[" + msg._id + ", " + msg.type + ", " + msg.msg_id + "" + result);
					}
					// Listeners get the deleted messages through onMsgList.
					MessageCenter.notifyMsgs(overdueMsgs);
				}

				// 每隔0.5min查看数据库最后一条消息，然后同步一次所有消息
				UserInfo current = UserManager.getCurrentUser();
				if (!current.isLogined()) {
					break;
				}

				String last_time = DateUtils.latestDate();
				AppLog.debug("ShareMsgDataCenter", "getLastMsgTime() 收到过的最后消息的时间=" + last_time);
				if (TextUtils.isEmpty(last_time)) {
					// With no stored time, the sync reaches back daysAgo (7) days.
					last_time = DateUtils.daysAgoString(daysAgo);
				}

				try {
					loadMsgs(last_time);
				} catch (Exception e1) {
					AppLog.error("ShareMsgDataCenter", e1);
				}

				if (!UserManager.isLogined()) {
					break;
				}

				synchronized (MessageCenter.class) {
					try {
						// wait releases the monitor, so stop(), wakeUp() or start() can notify and
						// end the pause early.
						MessageCenter.class.wait(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Cleared only after the loop exits normally; start() polls this field.
			thread = null;
		}

		/**
		 * A page is treated as full when its count equals this limit, and then the next page is
		 * fetched.
		 */
		private final int shareLimit = 20;
		private final int sysLimit = 20;
		private int daysAgo = 7;

		private List<ShareMsg> queryOverdueMsgs() {
			List<ShareMsg> localMsgs = new ArrayList<ShareMsg>();
			List<String> excepts = new ArrayList<String>();
			excepts.add("bp.confirm");
			excepts.add("weight.confirm");
			if (UserManager.getCurrentUser() == null) {
				return localMsgs;
			}
			// Returns the messages that queryMsgsByTypes gives for the current user's mobile with
			// the two type strings above; with no current user the list is empty.
			localMsgs = dao.queryMsgsByTypes(UserManager.getCurrentUser().getMobile(), excepts);
			return localMsgs;
		}
		
		/**
		 * Pages through missed messages. Example: page 1 returns share_count 20 with lastTime T1,
		 * so the next fetch uses T1; if that page returns 5, paging stops. Errors give code 652.
		 */
		public HttpResult loadMsgs(String last_time) {
			AppLog.info("ShareMsgDataCenter", "");
			HttpResult result = new HttpResult();
			result.code = -1;
			try {
				Map<String, Object> firstRet = fetchPage(last_time);
				SyncResult parent = new SyncResult(firstRet);

				result.code = parent.code;
				if (!result.isSuccess()) {
					AppLog.info("ShareMsgDataCenter", "" + result.code);
					return result;
				}

				String curr_last_time = parent.lastTime;
				// The handled counts add up across pages, while share_count and sys_count hold
				// only the latest page's values.
				int handle_share_count = 0 + parent.handleShareCount;
				int handle_sys_count = 0 + parent.handleSysCount;
				int share_count = parent.shareCount;
				int sys_count = parent.sysCount;

				AppLog.info("ShareMsgDataCenter", "" + curr_last_time + ", handle_share_count=" + handle_share_count + ", handle_sys_count=" + handle_sys_count
						+ ", share_count=" + share_count + ", sys_count=" + sys_count);

				// 总共拉取了几页数据
				int pageCount = 1;
				// 上一数据拉取时使用的时间
				String prev_pull_time = "";
				// Paging also stops when lastTime is missing or repeats the previous pull time, so
				// the same page is never fetched over and over.
				while (curr_last_time != null && !curr_last_time.equals("")
						&& !curr_last_time.equals(prev_pull_time)
						&& (share_count == shareLimit || sys_count == sysLimit)) {
					pageCount++;
					prev_pull_time = curr_last_time;

					firstRet = fetchPage(prev_pull_time);
					SyncResult sub = new SyncResult(firstRet);
					// A failed page ends paging, and its code becomes the result's code.
					result.code = sub.code;
					if (!result.isSuccess()) {
						AppLog.info("ShareMsgDataCenter", "startLoadMissingMsg() " + pageCount + "" + result.code);
						break;
					}

					curr_last_time = sub.lastTime;
					handle_share_count += sub.handleShareCount;
					handle_sys_count += sub.handleSysCount;
					share_count = sub.shareCount;
					sys_count = sub.sysCount;

					AppLog.info("ShareMsgDataCenter", "startLoadMissingMsg() " + pageCount + "" + prev_pull_time + ", curr_last_time=" + curr_last_time + ", handle_share_count="
							+ handle_share_count + ", handle_sys_count=" + handle_sys_count + ", share_count=" + share_count + ", sys_count=" + sys_count);
				}

				// 对有需要发通知栏的消息发送通知栏
				if (handle_share_count > 0) {
					// countHandled may set pendingNotify on any page and the last one set wins; it
					// is cleared below so the next cycle does not notify it again.
					if (pendingNotify != null) {
						Log.w("startLoadMissingMsg", "发现需要生成通知栏消息的遗漏消息:" + pendingNotify.toString());
						MessageCenter.dispatchMsg(pendingNotify);

						String type = pendingNotify.type;
						if ("10".equals(type)) {
							DumbDevFoundMsg msg = new DumbDevFoundMsg();
							msg.setMac(pendingNotify.trans_id);
							msg.setDevName(pendingNotify.dev_name);
							msg.setDevType(pendingNotify.dev_type);
							// product_code is parsed as the port; a non-numeric value throws
							// NumberFormatException, which the outer catch turns into code 652.
							msg.setPort(Integer.valueOf(pendingNotify.product_code));
							msg.setIp(pendingNotify.chip_id);
							msg.setTitle(pendingNotify.title);
							msg.setContent(pendingNotify.getShowingMsgContent());
							msg.setSendTime(DateUtils.parseDate(pendingNotify.send_time));
							msg.model = pendingNotify.dev_addr;

							Bundle args = new Bundle();
							List<DumbDevFoundMsg> temp = new ArrayList<DumbDevFoundMsg>();
							temp.add(msg);
							args.putParcelableArrayList("DumbDevFoundMsgList", (ArrayList<? extends Parcelable>) temp);

							// The new-device notification carries the message in a Parcelable list
							// under "DumbDevFoundMsgList".
							NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_NewDevice_Message", pendingNotify.title, pendingNotify.getShowingMsgContent(), args);
							// 报通DeviceMgr上的新发现通知
							DeviceMgr.notifyNewDevFoundMsgReceived(msg);
						} else if (!"security_state_msg".equals(pendingNotify.type) && !"".equals(pendingNotify.type)) {
							// 不是弹框广播的消息都发通知栏
							NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_Common_Message", pendingNotify.title, pendingNotify.getShowingMsgContent());
						} else {
							// 安防或SOS消息，只对3分钟内的消息发通知栏
							long nowMills = DateUtils.currentMillis();
							// create_time is used first and send_time if it is empty. Example:
							// created 2 min ago gives 120000 < 180000, so it notifies; at 4 min it
							// does not. A parsed time of 0 is skipped.
							long showinTime = DateUtils.toMillis(!TextUtils.isEmpty(pendingNotify.create_time) ? pendingNotify.create_time : pendingNotify.send_time);
							if (showinTime != 0 && nowMills - showinTime < 3 * 60 * 1000) {
								NotificationHelper.sendNotification(SdkManager.getContext(),
										"".equals(pendingNotify.type) ? "com.quavarel.mobile.Action_SOS_Message" : "com.quavarel.mobile.Action_Security_Message", pendingNotify.title,
										pendingNotify.getShowingMsgContent());

								// 报安防通知以及Notify
								if ("security_state_msg".equals(pendingNotify.type)) {
									// An alarm is raised only if a device matches dev_addr, and
									// its send time is showinTime.
									Device dev = DeviceMgr.getDumbDeviceByAddr(pendingNotify.dev_addr);
									if (dev != null) {
										AlarmTriggerMsg alarm = new AlarmTriggerMsg();
										alarm.setAlarmId(dev.getId());
										alarm.setTitle(pendingNotify.title);
										alarm.setContent(pendingNotify.getShowingMsgContent());
										alarm.setSendTime(new Date(showinTime));
										SecurityMgr.notifyAlarmOccur(alarm);
									}
								}
							}
						}
					}

					pendingNotify = null;
				}

				AppLog.debug("ShareMsgDataCenter", "handle_share_count=" + handle_share_count + ", handle_sys_count=" + handle_sys_count + ", share_count=" + share_count + ", sys_count="
						+ sys_count);

				// 保存最后消息时间
				UserInfo user = UserManager.getCurrentUser();
				// The database's latest send time is normalized only for the log; the time saved
				// is DateUtils.latestDate(), the source read at the start of each cycle.
				String maxMillisString = dao.getLatestSendTime(user.getHomeId(), user.getMobile());
				String nowMillisString = ShareMsgManager.normalizeTime(maxMillisString);
				String saving_time = DateUtils.latestDate();
				ShareMsgManager.saveLatestMsgTime(saving_time);
				AppLog.debug("ShareMsgDataCenter", "loadShareMsg() 从数据库中查询最后消息时间last_time=" + nowMillisString);
			} catch (Exception e) {
				AppLog.error("ShareMsgDataCenter", e);
				result.code = 652;
			}
 
			AppLog.info("ShareMsgDataCenter", "");
			return result;
		}

		private ShareMsg pendingNotify;

		/**
		 * Turns an HttpResult into the map keys that SyncResult reads. A non-success result
		 * carries only the code, an exception carries 652, and handle_sys_count is always 0.
		 */
		public Map<String, Object> fetchPage(String last_time) {
			Map<String, Object> ret = new HashMap<String, Object>();

			try {
				HttpResult result = ShareMsgManager.fetchMissingMsgs(last_time);

				ret.put("", result.code);

				if (!result.isSuccess()) {
					AppLog.error("ShareMsgDataCenter", "" + result.code);
					return ret;
				}

				HashMap<String, Object> data = (HashMap<String, Object>) result.data;
				ArrayList<ShareMsg> share_msgs = (ArrayList<ShareMsg>) data.get("share_msg");
				// The server's msg_count becomes share_count, which loadMsgs compares with
				// shareLimit.
				int share_count = data.get("msg_count") != null ? (int) data.get("msg_count") : 0;
				int sys_count = data.get("sys_count") != null ? (int) data.get("sys_count") : 0;
				String curr_last_time = data.get("last_time") != null ? (String) data.get("last_time") : "";
				String last_share_msg_id = data.get("last_share_msg_id") != null ? (String) data.get("last_share_msg_id") : "";

				// countHandled also stores each message and may set pendingNotify, so it runs only
				// when the page has messages.
				int handle_share_count = share_msgs != null && share_msgs.size() > 0 ? countHandled(share_msgs, last_share_msg_id) : 0;

				ret.put("the_last_time", curr_last_time);
				ret.put("handle_share_count", handle_share_count);
				ret.put("handle_sys_count", 0);
				ret.put("share_count", share_count);
				ret.put("sys_count", sys_count);
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error("ShareMsgDataCenter", e);
				ret.put("", 652);
			}

			return ret;
		}

		private int countHandled(ArrayList<ShareMsg> msgs, String beforeTime) {
			// 按发送时间排序
			Collections.sort(msgs, new SendTimeComparator());
			int share_count = 0;
			ShareMsg msg;
			for (int i = 0; i < msgs.size(); i++) {
				msg = msgs.get(i);
				// Messages that are null or have no type are neither counted nor stored.
				if (msg == null || msg.type == null || msg.type.equals("")) {
					continue;
				}
				share_count++;

				// 对于遗漏消息，若不是加入家庭的消息，且为返回结果中的最后一条消息，进行记录
				if (!msg.type.equals("user.join_home") && !TextUtils.isEmpty(beforeTime) && msg.msg_id.equals(beforeTime)) {
					pendingNotify = msg;
				}
				
				if("null".equals(msg.trigger_type)){
					Log.w("test", "");
				}
				// Every counted message is handed to ShareMsgManager for the current user.
				ShareMsgManager.addMissingShareMsg2(msg, UserManager.getCurrentUser());
			}

			return share_count;
		}
	}

}
