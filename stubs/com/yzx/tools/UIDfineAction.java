// Plain stand-in for the UCS (UCPaaS) IM demo's UIDfineAction (demo module, not served).
// Broadcast actions between the demo's call handling and the call screens, and dialState: the text
// shown for each call-state code (the codes the stand-in SDK reports).
package com.yzx.tools;

import com.ucsrtcvideo.api.UCSCall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class UIDfineAction {
    private static final String PREFIX = "com.yzx.im_demo.action.";

    // dial request; extras "call_uid", "type"
    public static final String ACTION_DIAL = PREFIX + "DIAL";
    // call state changed; extra "state" (int code, see dialState)
    public static final String ACTION_DIAL_STATE = PREFIX + "DIAL_STATE";
    // the call was answered
    public static final String ACTION_ANSWER = PREFIX + "ANSWER";
    // call duration tick; extra "timer"
    public static final String ACTION_CALL_TIME = PREFIX + "CALL_TIME";
    // call network quality; extras "state", "videomsg"
    public static final String ACTION_NETWORK_STATE = PREFIX + "NETWORK_STATE";
    // stop the redial timer; extra "isStopRecall"
    public static final String ACTION_CALL_STOP_RECALL_TIMER = PREFIX + "CALL_STOP_RECALL_TIMER";
    // signed out because the account logged in elsewhere
    public static final String ACTION_NET_ERROR_KICKOUT = PREFIX + "NET_ERROR_KICKOUT";

    public static final Map<Integer, String> dialState;

    static {
        Map<Integer, String> states = new HashMap<Integer, String>();
        states.put(UCSCall.REASON_DIAL_NOT_CONNECTED, "呼叫失败，未连接到云之讯服务");
        states.put(UCSCall.REASON_NO_CALL, "通话已结束");
        states.put(UCSCall.REASON_CALLEE_UNKNOWN, "呼叫失败，对方不是云之讯用户");
        states.put(UCSCall.REASON_HUNG_UP, "已挂断");
        dialState = Collections.unmodifiableMap(states);
    }

    private UIDfineAction() {
    }
}
