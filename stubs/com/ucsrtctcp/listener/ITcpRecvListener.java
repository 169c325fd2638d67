// Plain stand-in for the UCS (UCPaaS) RTC SDK listener ITcpRecvListener (vendor jar, not served).
// Receives raw messages from the UCS TCP connection.
package com.ucsrtctcp.listener;

public interface ITcpRecvListener {
    void onRecvMessage(int type, byte[] messageBody);
}
