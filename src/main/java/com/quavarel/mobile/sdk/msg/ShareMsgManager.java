/*
 * Turns server queries for missed messages into lists of ShareMsg objects, and reports back to the
 * UI when shared health readings are confirmed. fetchMissingMsgs runs MissingMsgQuery, then
 * handleMissingMsg2 builds one result map that parseMsgList, parseSysMsg2 and updateLastTime fill
 * in that order, all sharing its "share_msg" list and count keys. System messages are filtered
 * through the static type lists and getDisplayTypeMap, then turned into ShareMsg objects by
 * parseCmdMsg and buildShareMsg. The save methods call HealthBiz off the caller's thread and
 * answer through a Handler with what 0 or -1 and the message's _id in arg1. A last-message
 * timestamp per mobile number lives in the "share_msg_sp" shared preferences.
 */
package com.quavarel.mobile.sdk.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.quavarel.mobile.sdk.health.HealthBiz;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMsgManager {

	/**
	 * msg_type values that parseSysMsg2 drops before any decoding; the list is public and mutable,
	 * so anything added elsewhere is skipped too.
	 */
	public static List<String> skipTypes = new ArrayList<String>();
	/**
	 * msg_type values that parseSysMsg2 handles on a separate path: they must pass isDisplayable,
	 * are dropped when isOvertime2 reports them expired, and each one kept overwrites
	 * last_share_msg_id.
	 */
	public static List<String> specialMsgTypes;
	public static List<String> deviceSyncTypes;

	static {
		skipTypes.add("1");
		skipTypes.add("2");
		skipTypes.add("3");

		specialMsgTypes = new ArrayList<String>();
		specialMsgTypes.add("10"); // 新设备检测到
		specialMsgTypes.add("trigger"); // 安防报警
		specialMsgTypes.add("wise.req");
		specialMsgTypes.add("bp.confirm"); // 血压计数据确认
		specialMsgTypes.add("weight.confirm"); // 体重计数据确认

		deviceSyncTypes = new ArrayList<String>();
		deviceSyncTypes.add("dump.del");
		deviceSyncTypes.add("dump.reset");
		deviceSyncTypes.add("wise.del");
		deviceSyncTypes.add("wise.reset");
		deviceSyncTypes.add("dump.add");
		deviceSyncTypes.add("wise.add");
		deviceSyncTypes.add("dump.modify");
		deviceSyncTypes.add("wise.modify");
	}

	/**
	 * 消息分类显示的映射：cmd_type → [可显示的消息类型]
	 */
	public static Map<String, List<String>> getDisplayTypeMap() {
		// Builds a fresh map on every call, so callers may change it freely. isDisplayable looks
		// up the cmd_type from the decoded json_data and accepts a message only when its msg_type
		// is in that list; for example cmd_type alarm with msg_type trigger is shown, while
		// cmd_type alarm with msg_type bp.confirm is rejected.
		Map<String, List<String>> displayTypeMap = new HashMap<String, List<String>>();
		
		// 分享消息
		List<String> shareMsgTypes = new ArrayList<String>();
		shareMsgTypes.add("share_msg");
		displayTypeMap.put("share_msg", shareMsgTypes);

		List<String> moreMsgTypes = new ArrayList<String>();
		moreMsgTypes.add("");
		displayTypeMap.put("", moreMsgTypes);

		// 系统通知
		List<String> systemMsgTypes = new ArrayList<String>();
		systemMsgTypes.add("notice");
		displayTypeMap.put("notice", systemMsgTypes);

		// 健康数据
		List<String> healthMsgTypes = new ArrayList<String>();
		healthMsgTypes.add("weight.confirm");
		healthMsgTypes.add("bp.confirm");
		displayTypeMap.put("health.msg", healthMsgTypes);

		// 报警消息
		List<String> alarmMsgTypes = new ArrayList<String>();
		alarmMsgTypes.add("clear.all");
		alarmMsgTypes.add("clear");
		alarmMsgTypes.add("trigger");
		displayTypeMap.put("alarm", alarmMsgTypes);

		// 设备同步
		List<String> syncMsgTypes = new ArrayList<String>();
		syncMsgTypes.add("dump.add");
		syncMsgTypes.add("dump.del");
		syncMsgTypes.add("dump.reset");
		syncMsgTypes.add("wise.add");
		syncMsgTypes.add("wise.del");
		syncMsgTypes.add("wise.reset");
		syncMsgTypes.add("");
		displayTypeMap.put("dev.sync", syncMsgTypes);

		// 新设备检测到
		List<String> newDevMsgTypes = new ArrayList<String>();
		newDevMsgTypes.add("10");
		displayTypeMap.put("new_dev", newDevMsgTypes);

		// new_wise accepts the same single msg_type as new_dev, so a message of that type is shown
		// under either cmd_type.
		List<String> newWiseMsgTypes = new ArrayList<String>();
		newWiseMsgTypes.add("10");
		displayTypeMap.put("new_wise", newWiseMsgTypes);

		// 用户数据同步
		List<String> userSyncMsgTypes = new ArrayList<String>();
		// These three msg_types pass the check, but parseCmdMsg then stores every user.sync
		// message with type user_msg.
		userSyncMsgTypes.add("add");
		userSyncMsgTypes.add("mod");
		userSyncMsgTypes.add("del");
		displayTypeMap.put("user.sync", userSyncMsgTypes);
		
		return displayTypeMap;
	}

	/**
	 * Starts a plain thread, so the HealthBiz network call never blocks the caller, and the
	 * outcome reaches the UI only through handler. Readings come from msg.json_data when it is
	 * non-empty, otherwise from the comma-separated user_comment. Any exception is logged by the
	 * catch below and no handler message is sent, so the UI gets no reply in that case.
	 */
	public static void saveBloodPressure(final Handler handler, 
			final ShareMsg msg) {
		new Thread() {
			@Override
			public void run() {
				try {
					ThreadUtils.setBackgroundPriority();
					// If getCurrentUser returns null, the NullPointerException on the next line
					// lands in the catch below.
					UserInfo user = UserManager.getCurrentUser();
					String userId = user.getUserId();
					String mobile = user.getMobile();
					String chip_id = msg.dev_addr;
					HttpResult result = null;
					if (!TextUtils.isEmpty(msg.json_data)) {
						JSONObject json = new JSONObject(msg.json_data);
						String bpValue1 = json.getString("");
						String bpValue2 = json.getString("");
						String bpValue3 = json.getString("");
						String measure_time = json.getString("measure_time");
						result = HealthBiz.confirmBpData2(userId, mobile, msg.trans_id, chip_id, bpValue1, bpValue2, bpValue3, measure_time);
					} else {
						AppLog.debug("", "msg.user_comment=" + msg.user_comment);
						// Index 0 is skipped and indexes 1 to 4 are used, so "a,120,80,72,T"
						// yields 120, 80, 72 and T; fewer than five parts throws
						// ArrayIndexOutOfBoundsException, which the catch logs.
						String[] userCommentArr = msg.user_comment.split(",");
						String bpValue1 = userCommentArr[1];
						String bpValue2 = userCommentArr[2];
						String bpValue3 = userCommentArr[3];
						String measure_time = userCommentArr[4];
						result = HealthBiz.confirmBpData2(userId, mobile, msg.trans_id, chip_id, bpValue1, bpValue2, bpValue3, measure_time);
					}
					AppLog.debug("", "HealthBiz.confirmBpData(), code=" + result.code + ", msg=" + result.message + ", obj=" + result.data);
					// Failure reply: what -1, obj the error text for result.code, arg1 the local
					// _id and arg2 the server code; a non-numeric _id throws NumberFormatException
					// into the catch before anything is sent.
					if (!result.isSuccess()) {
						Message m = handler.obtainMessage();
						m.what = -1;
						m.obj = ErrorMessages.getMessage(result.code, new String[]{});
						m.arg1 = Integer.parseInt(msg._id);
						m.arg2 = result.code;
						handler.sendMessage(m);
					} else {
						Message m = handler.obtainMessage();
						m.what = 0;
						m.obj = "血压数据已成功加入到 " + user.getName() + "";
						m.arg1 = Integer.parseInt(msg._id);
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.error("", e);
				}
			}
		}.start();

	}

	/**
	 * Loads the current user on a new background thread and hands off to saveWeightData, whose
	 * JSON and index errors end in this catch, so the handler gets nothing then.
	 */
	public static void saveHealthData(final Handler handler, final ShareMsg msg, final boolean uploadBloodSugar) {
		
		new Thread() {
			@Override
			public void run() {
				try {
					ThreadUtils.setBackgroundPriority();
					UserInfo user = UserManager.getCurrentUser();
					saveWeightData(handler, msg, user);
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.error("", e);
				}
			}
		}.start();
		
		
	}

	/**
	 * With json_data, a missing field becomes an empty string through optString rather than
	 * failing. Without it, user_comment must split into at least ten comma parts: index 0 is
	 * ignored and indexes 1 to 9 map, in order, to weight, water, a body value, bone, muscle,
	 * obesity, two more body values and measure time.
	 */
	private static void saveWeightData(final Handler handler, 
			final ShareMsg msg, UserInfo user) throws JSONException {
		String userId = user.getUserId();
		String mobile = user.getMobile();
		String chip_id = msg.dev_addr;

		HttpResult result = null;
		if (!TextUtils.isEmpty(msg.json_data)) {
			JSONObject json = new JSONObject(msg.json_data);

			String weight = json.optString("weight");
			String water = json.optString("water");
			String bodyValue1 = json.optString("");
			String bone = json.optString("bone");
			// The muscle reading is read from the key spelled musule; fillHealthData uses the same
			// key, so both places must change together.
			String muscle = json.optString("musule");
			String obesity = json.optString("obesity");
			String bodyValue2 = json.optString("");
			String bodyValue3 = json.optString("");
			String measure_time = json.optString("measure_time");

			result = HealthBiz.confirmWeightData2(userId, mobile, msg.trans_id, chip_id, weight, measure_time,
						water, bodyValue1, bone, muscle, obesity, bodyValue2, bodyValue3);
		} else {
			String[] userCommentArr = msg.user_comment.split(",");
			String weight = userCommentArr[1];
			String water = userCommentArr[2];
			String bodyValue1 = userCommentArr[3];
			String bone = userCommentArr[4];
			String muscle = userCommentArr[5];
			String obesity = userCommentArr[6];
			String bodyValue2 = userCommentArr[7];
			String bodyValue3 = userCommentArr[8];
			String measure_time = userCommentArr[9];

			result = HealthBiz.confirmWeightData2(userId, mobile, msg.trans_id, chip_id, weight, measure_time,
						water, bodyValue1, bone, muscle, obesity, bodyValue2, bodyValue3);
		}

		// Same reply protocol as saveBloodPressure: what -1 with arg2 the server code, or what 0,
		// with arg1 holding the local _id either way.
		if (!result.isSuccess()) {
			Message m = handler.obtainMessage();
			m.what = -1;
			m.obj = ErrorMessages.getMessage(result.code, new String[]{});
			m.arg1 = Integer.parseInt(msg._id);
			m.arg2 = result.code;
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage();
			m.what = 0;
			m.obj = "体重数据已成功加入到 " + user.getName() + "";
			m.arg1 = Integer.parseInt(msg._id);
			handler.sendMessage(m);
		}
	}

	/**
	 * Sends only the user id and msg.msg_id to the server and runs through
	 * ThreadUtils.runInBackground; unlike the weight and blood pressure paths, this Runnable has
	 * no catch of its own.
	 */
	public static void saveBodyTemp(final Handler handler, final ShareMsg msg, boolean isSuccess) {

		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				UserInfo user = UserManager.getCurrentUser();
				HttpResult result = HealthBiz.confirmTemperatureData2(user.getUserId(), msg.msg_id);

				if (!result.isSuccess()) {
					Message m = handler.obtainMessage();
					m.what = -1;
					m.obj = ErrorMessages.getMessage(result.code, new String[]{});
					m.arg1 = Integer.parseInt(msg._id);
					m.arg2 = result.code;
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage();
					m.what = 0;
					m.obj = "体温数据已成功加入到" + user.getName() + "";
					m.arg1 = Integer.parseInt(msg._id);
					handler.sendMessage(m);
				}
			}
		});

	}

	/**
	 * Works like saveBodyTemp but confirms blood sugar, again keyed only by user id and
	 * msg.msg_id.
	 */
	public static void saveBloodSugar(final Handler handler, final ShareMsg msg, boolean isSuccess) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				UserInfo user = UserManager.getCurrentUser();
                HttpResult result = HealthBiz.confirmBloodSugarData2(user.getUserId(), msg.msg_id);

				if (!result.isSuccess()) {
					Message m = handler.obtainMessage();
					m.what = -1;
					m.obj = ErrorMessages.getMessage(result.code, new String[]{});
					m.arg1 = Integer.parseInt(msg._id);
					m.arg2 = result.code;
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage();
					m.what = 0;
					m.obj = "血糖数据已成功加入到" + user.getName() + "";
					m.arg1 = Integer.parseInt(msg._id);
					handler.sendMessage(m);
				}
			}
		});

	}

	/**
	 * 据msg_id判断消息是否存在于数据库，不存在则保存到数据库
	 */
	public static void addMissingShareMsg2(ShareMsg msg, UserInfo user) {
		// Duplicates are detected by the pair msg_id and dest_mobile, so a second call with the
		// same message does nothing, while the same msg_id for another destination mobile is
		// stored separately.
		ShareMsgDao dao = ShareMsgDao.getInstance();
		if (msg != null && user != null) {
			if (!dao.hasMsg(msg.msg_id, msg.dest_mobile)) {
				dao.saveMsg(msg, user);
				AppLog.debug("", "" + msg.msg_id + ", title=" + msg.title);
			}
		} else {
			AppLog.error("", "addMissingShareMsg() 保存遗漏的分享消息，消息为空或者当前用户为空！");
		}
	}
	
	/**
	 * 获取遗漏的分享消息和系统消息，然后解析为SDK消息
	 */
	public static HttpResult fetchMissingMsgs(String lastTime) {
		// On success, code is copied from the query and data is the map from handleMissingMsg2; on
		// failure only code is set.
		HttpResult result = new HttpResult();

		HttpResult queryResult = MissingMsgQuery.queryMissingMsg2(lastTime);
		if (queryResult.isSuccess()) {
			// The cast assumes a successful query carries the raw JSON text in data.
			Map<String, Object> resultMap = handleMissingMsg2((String) queryResult.data);
			result.code = queryResult.code;
			result.data = resultMap;
		} else {
			AppLog.error("", "" + queryResult.code);
			result.code = queryResult.code;
			return result;
		}
		return result;
	}

	/**
	 * 处理遗漏消息，解析json为各种消息列表
	 * @param content       遗漏消息查询后的json
	 * @return              包含分享消息列表、消息数量和最后时间等内容的map
	 */
	private static Map<String, Object> handleMissingMsg2(String content) {
		// The share_msg list is created up front so callers always find it, even when parsing
		// throws. The steps must run in this order: parseSysMsg2 appends to and sorts the list
		// that parseMsgList filled, and updateLastTime reads the counts both of them store. If a
		// step throws, the later ones are skipped and the partly filled map is still returned.
		AppLog.debug("", "handleMissingMsg() content=" + content);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("share_msg", new ArrayList<ShareMsg>());
		result.put("", new ArrayList<Object>());

		try {
			JSONObject json = new JSONObject(content);
			parseMsgList(result, json); // 新分享消息
			parseSysMsg2(result, json); // 系统消息
			updateLastTime(result, json); // 更新时间戳
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("", e);
		}

		return result;
	}

	private static void parseSysMsg2(HashMap<String, Object> result, JSONObject json)
			throws JSONException {
		AppLog.debug("", "parseSysMsg() json=" + json.toString());
		// The same list parseMsgList filled, so share messages and system messages are merged and
		// sorted together.
		List<ShareMsg> msgList = (List<ShareMsg>) result.get("share_msg");

		// getInt throws when sys_count is absent, which skips updateLastTime; the count is stored
		// before the early return so updateLastTime can read it.
		int count = json.getInt("sys_count");
		result.put("sys_count", count);
		if (count == 0) {
			AppLog.error("", "" + count);
			return;
		}
		
		if (json.isNull("")) {
			AppLog.error("", "");
			return;
		}

		JSONArray array = json.getJSONArray("");
		
		int filteredCount = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject sysMsgJsonObj = array.getJSONObject(i);
			// 记录系统消息的send_time
			if (!TextUtils.isEmpty(sysMsgJsonObj.optString("send_time"))) {
				// Overwritten on each element that has a send_time, so it ends as the last
				// non-empty value in array order, including messages skipped further down.
				result.put("sys_msg_last_time", sysMsgJsonObj.optString("send_time"));
			}

			String msgType = sysMsgJsonObj.optString("msg_type");
			// wise.req is dropped here, before the specialMsgTypes check that also lists it.
			if (TextUtils.isEmpty(msgType) || msgType.equals("wise.req")) {
				continue;
			}
			
			// Rebuilt for each element and used only by the isDisplayable calls below.
			Map<String, List<String>> displayTypeMap = getDisplayTypeMap();
			if (skipTypes.contains(msgType)) {
				continue;
			}
			// Special types are checked for display, parsed, then tested for expiry; expired ones
			// only raise filteredCount, which appears in the debug log alone.
			if (specialMsgTypes.contains(msgType)) {
				if (!isDisplayable(sysMsgJsonObj, displayTypeMap)) continue;
				ShareMsg msg = parseCmdMsg(sysMsgJsonObj);
				if (msg != null) {
                    if (isOvertime2(msg)) {
                        filteredCount++;
                        continue;
                    }
					// Replaces the last_share_msg_id that parseMsgList stored, so after parsing it
					// names the last kept special message, if any.
					result.put("last_share_msg_id", msg.msg_id);
					msgList.add(msg);
				}
				continue;
			}

			// Invitations skip isDisplayable and json_data decoding; parseUserInviteMsg uses
			// getString, so one missing field throws and ends the whole system-message parse.
			if (msgType.equals("user.join_home")) {
				ShareMsg inviteMsg = parseUserInviteMsg(sysMsgJsonObj);
				msgList.add(inviteMsg);
			} else { // 其他类型根据cmd_type判断是否显示
				if (!isDisplayable(sysMsgJsonObj, displayTypeMap)) continue;
				ShareMsg msg = parseCmdMsg(sysMsgJsonObj);
				if (msg != null) {
					msgList.add(msg);
				}
			}
		}

		// Sorts with SendTimeComparator; this line is reached only when sys_count is non-zero and
		// the array is present, so otherwise share messages keep server order.
		Collections.sort((ArrayList<ShareMsg>)result.get("share_msg"), new SendTimeComparator());
		AppLog.debug("", "parse_sys_msg() sys_list_size=" + array.length() + "" + filteredCount);
	}

	/**
	 * msg_count is unboxed straight from the map; it is present here because parseMsgList stores
	 * it first and any throw before that skips this method. Both counts zero gives an empty
	 * last_time; otherwise getMissingMsgLastTime2 supplies the largest normalized send_time.
	 */
	private static void updateLastTime(HashMap<String, Object> result, JSONObject json) {
		int msgCount = (Integer) result.get("msg_count");
		int sysMsgCount = 0;
		if (result.containsKey("sys_count")) {
			sysMsgCount = (Integer) result.get("sys_count");	
		}
		if (msgCount == 0 && sysMsgCount == 0) {
			result.put("last_time", "");
			return;
		}
		
		String lastTime = getMissingMsgLastTime2(result, json);
		result.put("last_time", lastTime);
		AppLog.info("", "" + msgCount  
				+ ", sys_count=" + sysMsgCount + ", last_time=" + lastTime);
	}

	/**
	 * All eleven fields are read with getString, so each must be present; the type stays as the
	 * server's msg_type and json_data is never decoded.
	 */
	private static ShareMsg parseUserInviteMsg(JSONObject sysMsgJsonObj)
			throws JSONException {
		ShareMsg inviteMsg = new ShareMsg();
		inviteMsg.type = sysMsgJsonObj.getString("msg_type");
		inviteMsg.msg_id = sysMsgJsonObj.getString("msg_id");
		inviteMsg.title = sysMsgJsonObj.getString("msg_title");
		inviteMsg.send_time = sysMsgJsonObj.getString("send_time");
		inviteMsg.user_comment = sysMsgJsonObj.getString("msg_content");
		inviteMsg.src_home_id = sysMsgJsonObj.getString("src_home_id");
		inviteMsg.src_mobile = sysMsgJsonObj.getString("src_mobile");
		inviteMsg.src_user_name = sysMsgJsonObj.getString("src_user_name");
		inviteMsg.src_user_icon = sysMsgJsonObj.getString("src_user_icon");
		inviteMsg.dest_home_id = sysMsgJsonObj.getString("dest_home_id");
		inviteMsg.dest_mobile = sysMsgJsonObj.getString("dest_mobile");
		AppLog.debug("", "parseUserInviteMsg json_msg=" + sysMsgJsonObj.toString());
		return inviteMsg;
	}

	/**
	 * Returns false when json_data is absent, not decodable or not a JSON object. Example:
	 * cmd_type health.msg with msg_type weight.confirm returns true, while the same cmd_type with
	 * msg_type trigger is logged and rejected.
	 */
	public static boolean isDisplayable(JSONObject sysMsgJsonObj,
			Map<String, List<String>> displayTypeMap) {
		JSONObject jsonData = getJsonData2(sysMsgJsonObj);
		if (jsonData == null) {
			return false;
		}
		String cmdType = jsonData.optString("cmd_type");
		String msgType = sysMsgJsonObj.optString("msg_type");
		List<String> cmdTypeList = displayTypeMap.get(cmdType);
		if (cmdTypeList != null && cmdTypeList.contains(msgType)) {
			return true;
		}

		AppLog.error("", "parseShareMsg2() 该消息类型为不显示类型cmd_type="
				+ cmdType + ", msg_type=" + msgType);
		return false;
	}

	/**
	 * Base64Util.decode yields text that is then parsed as JSON; a parse failure is logged and
	 * null returned, so callers treat a bad payload like a missing one.
	 */
	private static JSONObject getJsonData2(JSONObject json) {
		if (json == null) {
			AppLog.error("", "getJsonData() 输入内容为空");
			return null;
		}
		String json_data = json.optString("json_data");
		if (TextUtils.isEmpty(json_data)) {
			AppLog.error("", "getJsonData() json_data字段内容为空");
			return null;
		}
		String jsonDataBase64 = Base64Util.decode(json_data);
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(jsonDataBase64);
		} catch (JSONException e) {
            AppLog.error("", e);
		}
		return jsonData;
	}

	/**
	 * Decodes json_data again and rewrites the stored type by cmd_type: user.sync becomes
	 * user_msg, alarm becomes security_state_msg, dev.sync becomes dev_msg, and other cmd_types
	 * keep msg_type. isOvertime2 sees the rewritten type, so a trigger message with cmd_type alarm
	 * expires after 90 seconds.
	 */
	private static ShareMsg parseCmdMsg(JSONObject sysMsgJsonObj)
			throws JSONException {
		JSONObject jsonData = getJsonData2(sysMsgJsonObj);
		if (jsonData == null) {
			return null;
		}
		String cmdType = jsonData.optString("cmd_type", "");
		String msgType = sysMsgJsonObj.optString("msg_type", "");
		if (cmdType.equals("user.sync")) {
			msgType = "user_msg";
		} else if (cmdType.equals("alarm")) {
			msgType = "security_state_msg";
		}
		if (cmdType.equals("dev.sync")) {
			msgType = "dev_msg";
		}
		ShareMsg msg = buildShareMsg(sysMsgJsonObj, jsonData, msgType);
		return msg;
	}

	/**
	 * Outer message fields come first, with decoded jsonData as fallback for product code and
	 * name, title and description; device fields come only from jsonData. Returns null when
	 * fillHealthData fails, and parseSysMsg2 then skips the message.
	 */
	private static ShareMsg buildShareMsg(JSONObject sysMsgJsonObj,
			JSONObject jsonData, String msgType) throws JSONException {
		ShareMsg msg = new ShareMsg();

		msg.msg_id = sysMsgJsonObj.optString("msg_id");

		msg.src_home_id = sysMsgJsonObj.optString("src_home_id");
		if (TextUtils.isEmpty(msg.src_home_id)) {
			// An absent src_home_id or src_mobile is replaced with the fixed value 10000, so these
			// fields are never empty.
			msg.src_home_id = "10000";
		}
		msg.src_mobile = sysMsgJsonObj.optString("src_mobile");
		if (TextUtils.isEmpty(msg.src_mobile)) {
			msg.src_mobile = "10000";
		}
		msg.src_home_name  = sysMsgJsonObj.optString("src_home_name");
		msg.src_user_name  = sysMsgJsonObj.optString("src_user_name");
		msg.src_user_icon  = sysMsgJsonObj.optString("src_user_icon");

		msg.dest_mobile  = sysMsgJsonObj.optString("dest_mobile");
		msg.dest_home_id = sysMsgJsonObj.optString("dest_home_id");

		
		// optString's fallback applies only when ios_msg_title is missing, so a present but empty
		// ios_msg_title wins here and is then replaced from jsonData below.
		msg.title = sysMsgJsonObj.optString("ios_msg_title",
				sysMsgJsonObj.optString("msg_title"));

		// desc and user_comment start as the same text; fillHealthData may later replace
		// user_comment for health messages, while desc keeps the content.
		msg.desc = msg.user_comment  = sysMsgJsonObj.optString("ios_msg_content",
				sysMsgJsonObj.optString("msg_content"));

		msg.type  = msgType;
		msg.url   = sysMsgJsonObj.optString("msg_url");
		msg.pic_url = sysMsgJsonObj.optString("");
		msg.product_code = sysMsgJsonObj.optString("product_code");
		msg.product_name = sysMsgJsonObj.optString("product_name");
		msg.send_time = sysMsgJsonObj.optString("send_time");

		if (TextUtils.isEmpty(msg.product_code)) {
			msg.product_code = jsonData.optString("product_code");
		}
		if (TextUtils.isEmpty(msg.product_name)) {
			msg.product_name = jsonData.optString("product_name");
		}
		if (TextUtils.isEmpty(msg.title)) {
			msg.title = jsonData.optString("ios_msg_title");
		}
		if (TextUtils.isEmpty(msg.desc)) {
			msg.desc  = msg.user_comment
					= jsonData.optString("ios_msg_content");
		}

		if (TextUtils.isEmpty(msg.dev_name)) {
			msg.dev_name = jsonData.optString("dev_name");
		}

		msg.chip_id      = jsonData.optString("chip_id");
		String devType   = jsonData.optString("dev_type");
		// An absent dev_type becomes 0; any other value must be a decimal integer for
		// Integer.valueOf.
		devType = TextUtils.isEmpty(devType) ? "0" : devType;
		msg.dev_type     = Integer.valueOf(devType);
		msg.dev_addr     = jsonData.optString("dev_addr");
		msg.old_addr     = jsonData.optString("old_addr");
		msg.trans_id     = jsonData.optString("trans_id");
		msg.trigger_type = jsonData.optString("trigger_type");
		msg.trigger_src  = jsonData.optString("trigger_src");
		msg.net_mode     = jsonData.optString("net_mode");
		msg.is_wifi      = jsonData.optInt("is_wifi");
		
		// Runs after trans_id is set, because fillHealthData puts msg.trans_id into the
		// user_comment it formats.
		boolean result = fillHealthData(jsonData, msgType, msg);
		if (!result) {
			return null;
		}
		// Health messages are also handed to PushMsgDispatcher during parsing, even if
		// parseSysMsg2 later drops them as expired; a dispatch error is printed and the message is
		// still returned.
		if ("health.msg".equals(jsonData.optString("cmd_type"))) {
			try {
				PushMsgDispatcher.dispatchMissedMessage("health.msg", jsonData);
			} catch(Exception e) {
                e.printStackTrace();
			}
		}
		
		return msg;
	}

	/**
	 * Its first parameter is the decoded json_data, not the outer message. For cmd_type
	 * health.msg, that object must itself hold a nested json_data object; a missing or non-object
	 * value leaves jsonData null and returns false, so buildShareMsg drops the message. Any other
	 * cmd_type returns true and leaves the message unchanged.
	 */
	private static boolean fillHealthData(JSONObject sysMsgJsonObj, String msgType,final ShareMsg msg) {
		// 健康数据消息需要把对应的数据写入user_comment
		// cmd_type不是health.msg时不包含健康数据，直接返回
		String cmdType = sysMsgJsonObj.optString("cmd_type");
		if (TextUtils.isEmpty(cmdType) || !cmdType.equals("health.msg")) {
			return true;
		}
		JSONObject jsonData = null;
		try {
			if (sysMsgJsonObj.has("json_data")) {
				jsonData = sysMsgJsonObj.getJSONObject("json_data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonData == null) {
			return false;
		}
		// Overwrites dev_addr with the nested value; saveBloodPressure and saveWeightData later
		// send it as the chip id.
		msg.dev_addr = jsonData.optString("dev_addr");
		// parseCmdMsg does not rewrite the type for health.msg, so these branches compare the
		// server's own msg_type; a type matching none of them keeps its user_comment and still
		// returns true.
		if (msgType.equals("weight.confirm")) {
			String weight   = jsonData.optString("weight", "0");
			String water 	= jsonData.optString("water", "0");
			String bodyValue1 = jsonData.optString("", "0");
			String bone 	= jsonData.optString("bone", "0");
			String muscle  	= jsonData.optString("musule", "0");
			String obesity  = jsonData.optString("obesity", "0");
			String bodyValue2 = jsonData.optString("", "0");
			String bodyValue3 = jsonData.optString("", "0");
			String measureTime = jsonData.optString("measure_time", "0");
            msg.user_comment = String.format("",
                    msg.trans_id, weight, water, bodyValue1, bone, muscle, obesity, bodyValue2, bodyValue3, measureTime);
		} else if (msgType.equals("bp.confirm")) {
			String bpValue1 = jsonData.optString("", "0");
			String bpValue2 = jsonData.optString("", "0");
			String bpValue3 = jsonData.optString("", "0");
			String measureTime = jsonData.optString("measure_time", "0");
            msg.user_comment = String.format("",
                    msg.trans_id, bpValue1, bpValue2, bpValue3, measureTime);
		} else if (msgType.equals("temp.confirm")) { // 体温遗漏消息
			String temp 	= jsonData.optString("temp", "0");
			String measureTime = jsonData.optString("measure_time", "0");
			msg.user_comment = String.format("", msg.trans_id, temp, measureTime);
		} else if (msgType.equals("blood.confirm")) { // 血糖遗漏消息
			String blood 	= jsonData.optString("blood", "0");
			String measureTime = jsonData.optString("measure_time", "0");
			msg.user_comment = String.format("", msg.trans_id, blood, measureTime);
		}
		return true;
	}

	/**
	 * Gathers send_time from both message arrays, normalizes each to a digit string, sorts them as
	 * numbers and returns the largest; an empty list returns an empty string. A JSONException
	 * partway through keeps the times already collected.
	 */
	private static String getMissingMsgLastTime2(HashMap<String, Object> result, JSONObject json) {
		List<String> timeStrList = new ArrayList<String>();
		try {
			JSONArray msgJsonArray = json.optJSONArray("");
			if (msgJsonArray != null) {
				for (int i = 0; i < msgJsonArray.length(); i++) {
					JSONObject msgJson = (JSONObject) msgJsonArray.get(i);
					String tm = msgJson.optString("send_time", "");
					if (!TextUtils.isEmpty(tm))
						timeStrList.add(normalizeTime(tm));
				}
			}
			JSONArray sysMsgJsonArray = json.optJSONArray("");
			if (sysMsgJsonArray != null) {
				for (int i = 0; i < sysMsgJsonArray.length(); i++) {
					JSONObject msgJson = (JSONObject) sysMsgJsonArray.get(i);
					String tm = msgJson.optString("send_time", "");
					if (!TextUtils.isEmpty(tm))
						timeStrList.add(normalizeTime(tm));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("", e);
		}

		if (timeStrList.size() == 0) {
			AppLog.error("", "getMissingMsgLastTime() 消息时间列表为空");
			return "";
		}

		// 按时间对发送消息时间列表进行升序排列
		Collections.sort(timeStrList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareTimes((String)lhs, (String)rhs);
			}

			public int compareTimes(String tm1, String tm2) {
				// A normalized 17-digit time fits in a long, whose limit is 19 digits, so the
				// comparison is exact; a string that is still not all digits throws
				// NumberFormatException.
				long t1 = Long.parseLong(tm1.trim());
				long t2 = Long.parseLong(tm2.trim());
				if (t1 > t2) {
					return 1;
				} else if (t1 < t2) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		// After the ascending sort the last element is the latest, returned in normalized form
		// rather than as the server sent it.
		return timeStrList.get(timeStrList.size() - 1);
	}

	/**
	 * 去掉时间中的横线、空格和冒号，并把14位或16位的时间补齐到17位
	 */
	public static String normalizeTime(String tm) {
		// Spaces and colons are stripped only when the string contains a dash. A 19-character
		// "dddd-dd-dd dd:dd:dd" becomes 14 digits and then 17 with "000" appended; a 16-character
		// result gets one "0"; any other length is returned unchanged.
		if (TextUtils.isEmpty(tm))
			return "";

		if (tm.indexOf("-") >= 0) {
			tm = tm.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
		}

		if (tm.length() == 14) {
			tm = tm + "000";
		} else if (tm.length() == 16) {
			tm = tm + "0";
		}
		return tm;
	}

	private static void parseMsgList(HashMap<String, Object> result, JSONObject json)
			throws JSONException {
		List<ShareMsg> msgList = (List<ShareMsg>) result.get("share_msg");

		// getInt throws when msg_count is absent, which ends handleMissingMsg2's parsing before
		// system messages are read.
		int count = json.getInt("msg_count");
		result.put("msg_count", count);
		if (count == 0) {
			AppLog.error("", "");
			return;
		}

		String lastId = "";
		// parseShareMsg2 never returns null, so reading msg_id from the last element is safe;
		// last_share_msg_id holds that id until parseSysMsg2 overwrites it with a kept special
		// message.
		JSONArray array = json.getJSONArray("");
		for (int i = 0; i < array.length(); i++) {
			JSONObject msg_json = array.getJSONObject(i);
			ShareMsg msg = parseShareMsg2(msg_json);
			if (i == array.length() - 1) {
				lastId = msg.msg_id;
			}
			msgList.add(msg);
		}
		result.put("last_share_msg_id", lastId);
		AppLog.debug("", "" + msgList.size());
	}
	
	/**
	 * Unlike buildShareMsg, json_data is kept as the raw string without decoding;
	 * saveBloodPressure and saveWeightData later parse msg.json_data directly as JSON. The
	 * description falls back from ios_msg_content to user_comment, then to msg_desc when still
	 * empty.
	 */
	public static ShareMsg parseShareMsg2(JSONObject msg_json) {
		AppLog.debug("", "parseShareMsg() json_msg=" + msg_json.toString());
		ShareMsg msg = new ShareMsg();

		msg.msg_id   = msg_json.optString("msg_id");
		msg.src_mobile  = msg_json.optString("src_mobile");
		msg.src_home_id = msg_json.optString("src_home_id");
		msg.src_home_name   = msg_json.optString("src_home_name");
		msg.src_user_name   = msg_json.optString("src_user_name");
		msg.src_user_icon   = msg_json.optString("src_user_icon");
		msg.title  = msg_json.optString("ios_msg_title", msg_json.optString("msg_title", ""));
		msg.desc   = msg.user_comment = msg_json.optString("ios_msg_content", msg_json.optString("user_comment", ""));
		if (TextUtils.isEmpty(msg.desc)) {
			msg.desc   = msg.user_comment = msg_json.optString("msg_desc", "");
		}
		msg.type   = msg_json.optString("msg_type");
		msg.url    = msg_json.optString("msg_url");
		msg.pic_url   = msg_json.optString("");
		msg.json_data = msg_json.optString("json_data");
		msg.send_time = msg_json.optString("send_time");

		return msg;
	}

	/**
	 * 获得手机本地保存的最后一条消息的时间戳
	 */
	public static String getLastMsgTime(String mobile) {
		// The key is per mobile number, so each account keeps its own timestamp; an empty string
		// comes back when nothing has been saved.
		SharedPreferences sp = SdkManager.getContext()
				.getSharedPreferences("share_msg_sp",
						Context.MODE_PRIVATE);
		return sp.getString("msgLastTimestamp_" + mobile, "");
	}

	/**
	 * 保存最后一条消息的时间戳，与本地保存的值不同时才写入
	 */
	public static void saveLatestMsgTime(String send_time) {
		// send_time only gates entry and appears in the log; the value written comes from
		// DateUtils.latestDate and is stored only when it differs from the saved one, using commit
		// so the write finishes before returning.
		if (TextUtils.isEmpty(send_time)) {
			AppLog.error("", "saveLatesMsgTime() 保存最后消息发送时间，传入的消息时间为空");
			return;
		}
		String mobile = UserManager.getCurrentUser().getMobile();
		String last_msg_time      = ShareMsgManager.getLastMsgTime(mobile);
		String local_last_send_time = DateUtils.latestDate(new String[]{});
		if (local_last_send_time.equals(last_msg_time)) { // 与本地保存的时间相同, 不需要更新
			return ;
		}

		// 保存到本地
		SdkManager.getContext().getSharedPreferences("share_msg_sp", Context.MODE_PRIVATE)
		.edit().putString("msgLastTimestamp_" + mobile, local_last_send_time).commit();
		AppLog.debug("", "saveLatesMsgTime() send_time=" + send_time + ", local_send_time=" + last_msg_time + ", 保存消息时间=" + local_last_send_time);
	}

	/**
	 * 检查消息是否超时
	 */
	public static boolean isOvertime2(ShareMsg msg) {
		// create_time is preferred over send_time, and a time DateUtils.toMillis maps to 0 counts
		// as not expired. Limits by type: 3 minutes for 10 and wise.req, one hour for bp.confirm
		// and weight.confirm, 90 seconds for security_state_msg, and no limit otherwise. Example:
		// a bp.confirm 61 minutes old has diff 3,660,000 ms, above 3,600,000, so it is expired.
		if (msg == null) {
			AppLog.error("", "isOvertime() 检查消息是否超时，输入的消息对象为空");
			return false;
		}

		long timestamp = DateUtils.currentMillis();

		long overtime;
		String create_time  = "";
		if (!TextUtils.isEmpty(msg.create_time)) {
			create_time = msg.create_time;
		} else {
			create_time = msg.send_time;
		}
		long msg_timestamp = DateUtils.toMillis(create_time);
		if (msg_timestamp == 0) {
			AppLog.error("", "isOvertime() 消息的时间为空create_time=" + create_time);
			return false;
		}
		long diff = timestamp - msg_timestamp;

		if (msg.type.equals("10")) {
			overtime = 3 * 60 * 1000;
		} else if (msg.type.equals("wise.req")) {
			overtime = 3 * 60 * 1000;
		} else if (msg.type.equals("bp.confirm") || msg.type.equals("weight.confirm")) {
			overtime = 60 * 60 * 1000;
		} else if (msg.type.equals("security_state_msg")) {
			overtime = 90 * 1000;
		} else {
			overtime = 0;
		}

		// A zero limit means the type never expires; it is logged but still returns false.
		if (overtime == 0) {
			AppLog.error("", "isOvertime() 消息的过期时长为空overtime=" + overtime);
			return false;
		}
		// The comparison is strict, so a message exactly at its limit is still kept.
		return diff > overtime;
	}

}
