// Plain stand-in for the UCS (UCPaaS) RTC SDK listener ILoginListener (vendor jar, not served).
// Told the result of a sign-in to the UCS service (reason 300107 means signed in).
package com.ucsrtctcp.listener;

import com.ucsrtctcp.data.UcsReason;

public interface ILoginListener {
    void onLogin(UcsReason reason);
}
