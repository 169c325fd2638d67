// Plain stand-in for the UCS (UCPaaS) video SDK enum UCSFrameType (vendor jar, not served).
// How a video stream is framed in its view.
package com.ucsrtcvideo.api;

public enum UCSFrameType {
    FULLSCREEN
}
