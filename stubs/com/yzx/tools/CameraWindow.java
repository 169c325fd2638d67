// Plain stand-in for the UCS (UCPaaS) IM demo's CameraWindow (demo module, not served).
// The demo shows a small floating window holding the camera preview while a video call is dialled.
// The stand-in SDK opens no camera, so there is no preview to host: show and dismiss do nothing.
package com.yzx.tools;

import android.content.Context;

public final class CameraWindow {
    private CameraWindow() {
    }

    public static void show(Context context) {
    }

    public static void dismiss() {
    }
}
