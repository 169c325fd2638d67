package com.quavarel.mobile.sdk.conn;

import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.hubinfo.Packet;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.handler.MsgCallback;
import com.quavarel.mobile.sdk.msg.handler.OmsQryMsgHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavarel.mobile.sdk.util.Base64Util;

public class PushMsgDispatcher {
	
	private static Map<String, MsgCallback> handlerRegistry = new HashMap<String, MsgCallback>();
	
	/**
	 * 分发相应事件
	 * @param packet 推送数据包
	 */
	static final void dispatchPacket(Packet packet){
		try {
			String dataContent = new JSONObject(packet.getContent()).getString("json_data");
			JSONObject jsonPacket = new JSONObject(Base64Util.decode(dataContent));
			AppLog.debug("PushMsgDispatcher", "receive push packet content="+jsonPacket.toString());
			String cmdType = jsonPacket.getString("cmd_type");
			if (TextUtils.isEmpty(cmdType)) {
				return;
			}
			if (cmdType.equals("qry")) {
				OmsQryMsgHandler.registerQryHandler();	
			}
			dispatchMessage(cmdType, jsonPacket);
		} catch (Exception e) {
			AppLog.error("PushMsgDispatcher", e);
		}
	}
	
	/**
	 * 分发消息
	 * @throws JSONException 
	 */
	private static void dispatchMessage(String cmdType, JSONObject jsonMsg) throws JSONException {
		if (TextUtils.isEmpty(cmdType)) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandler() 参数cmdType为空");
			return;
		}
		
		if (jsonMsg == null) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandler() 参数jsonMsg为空");
			return;
		}
		
		if (jsonMsg.has("cmd") && TextUtils.isEmpty(jsonMsg.getString("cmd"))) {
			return;
		}
		
		MsgCallback handler = handlerRegistry.get(cmdType);
		if (handler == null) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandler() 集合中没有该类型消息处理监听器，cmdType="+cmdType + " " + jsonMsg.toString());
			return;
		}
		
		AppLog.debug("PushMsgDispatcher", "分发推送消息（cmdType : "+cmdType+"）"+jsonMsg.toString());
		handler.onMessage(jsonMsg);
	}
	
	
	/**
	 * 分发被遗漏的消息
	 * @throws JSONException 
	 */
	public static void dispatchMissedMessage(String cmdType, JSONObject jsonMsg) throws JSONException {
		if (TextUtils.isEmpty(cmdType)) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandlerFromMissingMessage() 参数cmdType为空");
			return;
		}
		
		if (jsonMsg == null) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandlerFromMissingMessage() 参数jsonMsg为空");
			return;
		}
		
		if (jsonMsg.has("cmd") && TextUtils.isEmpty(jsonMsg.getString("cmd"))) {
			return;
		}
		
		MsgCallback handler = handlerRegistry.get(cmdType);
		if (handler == null) {
			AppLog.error("PushMsgDispatcher", "excuteMsgHandlerFromMissingMessage() 集合中没有该类型消息处理监听器，cmdType="+cmdType + " " + jsonMsg.toString());
			return;
		}

		Log.w("PushMsgDispatcher", "处理接收到的遗漏历史消息");
		
		AppLog.debug("PushMsgDispatcher", "分发推送消息（cmdType : "+cmdType+"）"+jsonMsg.toString());
		handler.onMessage(jsonMsg);
	}
	
	
	/**
	 * 注册消息回调
	 * 
	 * @param cmdType
	 *            消息类型
	 * @param handler
	 *            消息Json参数回调接口
	 */
	public static void registerMsgHandler2(String cmdType, MsgCallback handler) {
		if (TextUtils.isEmpty(cmdType)) {
			AppLog.error("PushMsgDispatcher", "registerMsgHandler() 参数cmdType为空");
			return;
		}

		if (handler == null) {
			AppLog.error("PushMsgDispatcher", "registerMsgHandler() 参数hadler为空");
			return;
		}
		
		handlerRegistry.put(cmdType, handler);
	}
}
