// Plain stand-in for the UCS (UCPaaS) RTC SDK listener IReLoginListener (vendor jar, not served).
// Told the result of an automatic re-sign-in.
package com.ucsrtctcp.listener;

import com.ucsrtctcp.data.UcsReason;

public interface IReLoginListener {
    void onReLogin(UcsReason reason);
}
