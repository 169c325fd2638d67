// Plain stand-in for the UCS (UCPaaS) video SDK enum UCSCameraType (vendor jar, not served).
// Which camera stream a video call operation applies to.
package com.ucsrtcvideo.api;

public enum UCSCameraType {
    ALL, LOCALCAMERA, REMOTECAMERA, BACKGROUNDCAMERA
}
