// Plain stand-in for the WebRTC camera capturer VideoCaptureAndroid bundled in the UCS (UCPaaS) video SDK
// (vendor jar, not served). The stand-in captures no camera frames; the app only names the class
// (to release its static fields), so it has no members.
package org.webrtc.videoengine;

public final class VideoCaptureAndroid {
    private VideoCaptureAndroid() {
    }
}
