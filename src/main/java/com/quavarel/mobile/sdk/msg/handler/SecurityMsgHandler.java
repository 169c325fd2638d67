/*
 * Turns alarm pushes into alarm message objects, updates the triggering flag of the matching
 * security devices, and passes each message on to SecurityMgr. registerAlarmHandler hooks
 * dispatchAlarm onto PushMsgDispatcher under the "alarm" key, and dispatchAlarm selects clear.all,
 * clear or trigger from "cmd". Each path builds a message with title, content, send time and, for
 * single alarms, the device id. It then updates device state held by DeviceDataCenter and calls
 * the matching SecurityMgr notify method. The trigger path also posts a system notification before
 * updating state.
 */
package com.quavarel.mobile.sdk.msg.handler;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.NotificationHelper;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SecurityDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityMsgHandler {

	public static void registerAlarmHandler() {
		// 注册告警相关消息处理器
		PushMsgDispatcher.registerMsgHandler2("alarm", new MsgCallback() {
			@Override
			public void onMessage(JSONObject json) {
				dispatchAlarm(json);
			}
		});
	}

	public static void dispatchAlarm(JSONObject json) {

		try {
			String cmd = json.getString("cmd");
			// cmd_content is read before branching, so a message without it is logged and dropped
			// for all three commands. An unknown cmd is ignored.
			JSONObject cmdContent = json.getJSONObject("cmd_content");

			if (cmd.equals("clear.all")) {
				clearAllAlarms(json, cmdContent);
			} else if (cmd.equals("clear")) {
				clearAlarm(json, cmdContent);
			} else if (cmd.equals("trigger")) {
				triggerAlarm(json, cmdContent);
			}
		} catch (JSONException e) {
			AppLog.error("SecurityMsgHandler", e);
		}
	}

	/**
	 * 解除所有告警
	 * 
	 */
	private static void clearAllAlarms(JSONObject json, JSONObject cmdContent)
			throws JSONException {
		AllAlarmClearMsg pushMsg = new AllAlarmClearMsg();

		pushMsg.setTitle(json.optString("ios_msg_title", ""));
		pushMsg.setContent(json.optString("ios_msg_content", ""));

		// 优先使用 send_time，为空时从 clear_time 中获取
		String timeStr = json.optString("send_time");

		// optString returns "" for a missing send_time, so the clear_time fallback runs. If
		// clear_time is also missing, the JSONException reaches dispatchAlarm and nothing is
		// notified.
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = cmdContent.getString("clear_time");
		}
		Date time = DateUtils.parseDate(timeStr);
		pushMsg.setSendTime(time);

		// 更新安防设备的告警状态并通知
		notifyAllAlarmClear(pushMsg);
	}

	/**
	 * 解除告警
	 * 
	 */
	private static void clearAlarm(JSONObject json, JSONObject cmdContent)
			throws JSONException {
		AlarmClearMsg clearMsg = new AlarmClearMsg();
		// The alarm id is the device id, which notifyAlarmClear later uses to look up the device.
		clearMsg.setAlarmId(cmdContent.getString("dev_id"));
		clearMsg.setTitle(json.optString("ios_msg_title", ""));
		clearMsg.setContent(json.optString("ios_msg_content", ""));

		// 优先使用 send_time，为空时从 clear_time 中获取
		String timeStr = json.optString("send_time");

		if (TextUtils.isEmpty(timeStr)) {
			timeStr = cmdContent.getString("clear_time");
		}
		Date time = DateUtils.parseDate(timeStr);
		clearMsg.setSendTime(time);

		// 更新安防设备的告警状态并通知
		notifyAlarmClear(clearMsg);
	}

	/**
	 * 设备告警
	 * 
	 */
	private static void triggerAlarm(JSONObject json, JSONObject cmdContent)
			throws JSONException {

		// The title falls back from ios_msg_title to msg_title and then to "". The content falls
		// back the same way.
		String title = json.optString("ios_msg_title",
				json.optString("msg_title", ""));
		String content = json.optString("ios_msg_content",
				json.optString("msg_content", ""));
		AlarmTriggerMsg alarmMsg = new AlarmTriggerMsg();
		alarmMsg.setAlarmId(cmdContent.getString("dev_id"));
		alarmMsg.setTitle(title);
		alarmMsg.setContent(content);
		// Unlike the clear paths, send_time is read from cmd_content rather than the top level and
		// is required here. It is parsed with DateUtils style 104.
		String timeStr = cmdContent.getString("send_time");
		Date time = DateUtils.parseByStyle(timeStr, 104);
		alarmMsg.setSendTime(time);

		// 发送通知
		// 生成事件栏通知
		NotificationHelper.sendNotification(SdkManager.getContext(),
				"com.quavarel.mobile.Action_Security_Message", title, content);

		// 更新安防设备的告警状态并通知
		notifyAlarmOccur(alarmMsg);
	}

	/**
	 * 解除所有告警
	 * 
	 */
	private static void notifyAllAlarmClear(AllAlarmClearMsg clearMsg) {
		// Every SecurityDevice among the dumb devices is reset, whatever its id. Other device
		// types are skipped.
		for (DumbDevice device : DeviceDataCenter.getDumbDevices()) {
			if (device instanceof SecurityDevice) {
				SecurityDevice security = (SecurityDevice) device;
				security.setTriggering(false);
			}
		}
		SecurityMgr.notifyAllAlarmClear(clearMsg);
	}
	
	/**
	 * 解除告警
	 * 
	 */
	private static void notifyAlarmClear(AlarmClearMsg clearMsg) {
		DumbDevice device = DeviceDataCenter.getDumbDeviceById(clearMsg
				.getAlarmId());
		// If the id matches no device or a non-security device, no state changes but SecurityMgr
		// is still notified.
		if (device != null && device instanceof SecurityDevice) {
			SecurityDevice security = (SecurityDevice) device;
			security.setTriggering(false);
		}
		SecurityMgr.notifyAlarmClear(clearMsg);
	}


	/**
	 * 设备告警
	 * 
	 */
	private static void notifyAlarmOccur(AlarmTriggerMsg alarmMsg) {
		DumbDevice device = DeviceDataCenter.getDumbDeviceById(alarmMsg
				.getAlarmId());
		// Mirrors notifyAlarmClear but sets triggering to true. An unknown id still reaches
		// SecurityMgr.
		if (device != null && device instanceof SecurityDevice) {
			SecurityDevice security = (SecurityDevice) device;
			security.setTriggering(true);
		}
		SecurityMgr.notifyAlarmOccur(alarmMsg);
	}
}
