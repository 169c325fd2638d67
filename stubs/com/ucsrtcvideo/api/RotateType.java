// Plain stand-in for the UCS (UCPaaS) video SDK enum RotateType (vendor jar, not served).
// Rotation applied to the captured camera image.
package com.ucsrtcvideo.api;

public enum RotateType {
    DEFAULT
}
