// Plain stand-in for the UCS (UCPaaS) video SDK listener ConnectionListener (vendor jar, not served).
// Told whether the connection to the UCS service came up.
package com.ucsrtcvideo.listenerInterface;

import com.ucsrtctcp.data.UcsReason;

public interface ConnectionListener {
    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason reason);
}
