/*
 * Plain stand-in for the JuanVision camera SDK's GLVideoDisplay (vendor SDK, not served): the
 * OpenGL surface that shows a camera's video.
 */
package com.juanvision.video;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLVideoDisplay extends GLSurfaceView {

    public GLVideoDisplay(Context context) {
        super(context);
    }
}
