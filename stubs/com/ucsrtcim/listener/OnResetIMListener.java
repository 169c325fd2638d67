// Plain stand-in for the UCS (UCPaaS) IM SDK listener OnResetIMListener (vendor jar, not served).
// Result of resetting the IM module.
package com.ucsrtcim.listener;

import com.ucsrtctcp.data.UcsReason;

public abstract class OnResetIMListener {
    public abstract void onResetResult(UcsReason reason);
}
