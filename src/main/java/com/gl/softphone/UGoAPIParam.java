// Plain stand-in for the UCS (UCPaaS) SDK's UGo engine parameters (vendor jar, not served).
// A config holder: the video render windows the engine draws into (set by UCSCall.initCameraConfig).
package com.gl.softphone;

public class UGoAPIParam {
    public static UGoAPIParam ugoApiParam = new UGoAPIParam();

    public VideoRenderConfig videoRenderConfig;

    public UGoAPIParam() {
        this.videoRenderConfig = new VideoRenderConfig();
    }

    public static class VideoRenderConfig {
        // views for the local camera and the remote party's video
        public Object pWindowLocal;
        public Object pWindowRemote;
    }
}
