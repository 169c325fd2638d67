// Plain stand-in for the UCS (UCPaaS) RTC SDK listener OnRecvTransUCSListener (vendor jar, not served).
// Receives transparent data (and translations) sent by a peer.
package com.ucsrtctcp.listener;

public abstract class OnRecvTransUCSListener {
    public abstract void onRecvTranslate(String translatedText, String currentSrc, String currentDst, String orginalText);

    public abstract void onReceive(int length, byte[] packet, int sequenceNumber);
}
