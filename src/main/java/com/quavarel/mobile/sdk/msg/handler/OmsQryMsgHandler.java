/*
 * Registers a handler for "qry" push messages with PushMsgDispatcher. handleQry reads the required
 * cmd and cmd_content fields, and a message missing either one is logged through AppLog instead of
 * throwing.
 */
package com.quavarel.mobile.sdk.msg.handler;

import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OMS系统的查询消息处理器
 */
public class OmsQryMsgHandler {

    public static void registerQryHandler() {
        PushMsgDispatcher.registerMsgHandler2("qry", new MsgCallback() {
            @Override
            public void onMessage(JSONObject msg) {
                handleQry(msg);
            }
        });
    }

    private static void handleQry(JSONObject json_msg) {
        try {
            String cmd = json_msg.getString("cmd");
            // cmd_content is read as a string here, whereas the device handlers read it as a JSON
            // object.
            String cmd_content = json_msg.getString("cmd_content");
        } catch (JSONException e) {
            AppLog.error("OmsQryMsgHandler", e);
        }
    }

}
