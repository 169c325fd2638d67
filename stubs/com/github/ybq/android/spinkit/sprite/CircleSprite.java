/*
 * Part of the Android-SpinKit stand-in (com.github.ybq:Android-SpinKit; not served by any registry
 * here): the CIRCLE style, twelve dots on a ring that swell and shrink one after the other.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Rect;

public class CircleSprite extends Sprite {

    private static final int DOTS = 12;

    @Override
    protected long getDuration() {
        return 1200;
    }

    @Override
    protected void drawFrame(Canvas canvas, float progress) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float size = Math.min(b.width(), b.height());
        float dotMax = size / 12f;
        float ring = size / 2f - dotMax;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            // each dot runs the same swell with a delay of 1/12 of the cycle
            float t = (progress - i / (float) DOTS + 1f) % 1f;
            float scale = t < 0.4f ? t / 0.4f : t < 0.8f ? (0.8f - t) / 0.4f : 0f;
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            float x = cx + (float) (ring * Math.cos(angle));
            float y = cy + (float) (ring * Math.sin(angle));
            canvas.drawCircle(x, y, dotMax * scale, paint);
        }
    }
}
