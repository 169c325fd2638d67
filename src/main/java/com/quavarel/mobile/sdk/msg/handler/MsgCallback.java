/*
 * Single-method callback registered with PushMsgDispatcher to receive a push message's JSON.
 */
package com.quavarel.mobile.sdk.msg.handler;

import org.json.JSONObject;

public interface MsgCallback {

    void onMessage(JSONObject json);

}
