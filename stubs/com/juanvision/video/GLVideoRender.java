/*
 * Plain stand-in for the JuanVision camera SDK's GLVideoRender (vendor SDK, not served): the
 * renderer of a camera's video stream into a GLVideoDisplay. No stream is rendered here.
 */
package com.juanvision.video;

import android.content.Context;

public class GLVideoRender {

    private final GLVideoDisplay display;

    public GLVideoRender(Context context, GLVideoDisplay display) {
        this.display = display;
    }

    /** The display mode of the given video channel; 0 is the plain (non-panoramic) mode. */
    public int GetMode(long channel) {
        return 0;
    }
}
