// Plain stand-in for the UCS (UCPaaS) RTC SDK class UCSTransStock (vendor jar, not served).
// Supplies the text of a transparent-data message to UCSManager.sendTransData.
package com.ucsrtctcp.tools.tcp.packet.common;

public abstract class UCSTransStock {
    public abstract String onTranslate();
}
