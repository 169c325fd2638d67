// Plain stand-in for the UCS (UCPaaS) RTC SDK listener OnSendTransRequestListener (vendor jar, not served).
// Result of UCSManager.sendTransData: onSuccess or onError; onSend hooks report the packet written.
package com.ucsrtctcp.listener;

import com.ucsrtctcp.tools.tcp.packet.common.TransRequestPacket;

public abstract class OnSendTransRequestListener {
    public abstract void onSuccess(String transId, String result);

    public abstract void onError(int code, String errorMsg);

    // Called when the request packet was written to the connection; nothing to do by default.
    public void onSend(int seq, TransRequestPacket msg) {
    }

    public void onSend(int seq, String transId, TransRequestPacket msg) {
    }
}
