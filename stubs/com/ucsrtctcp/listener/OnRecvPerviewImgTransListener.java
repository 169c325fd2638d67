// Plain stand-in for the UCS (UCPaaS) RTC SDK listener OnRecvPerviewImgTransListener (vendor jar, not served).
// Receives preview-image transfers sent by a peer.
package com.ucsrtctcp.listener;

public interface OnRecvPerviewImgTransListener {
    void onRecvTranslate(String inId, String result);
}
