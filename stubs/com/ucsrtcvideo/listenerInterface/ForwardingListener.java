// Plain stand-in for the UCS (UCPaaS) video SDK listener ForwardingListener (vendor jar, not served).
// Told when call forwarding changes.
package com.ucsrtcvideo.listenerInterface;

import com.ucsrtctcp.data.UcsReason;

public interface ForwardingListener {
    void onCallForwardingIndicatorChanged(UcsReason reason);
}
