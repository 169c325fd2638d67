/*
 * Dims the menu backdrop: on each animation frame it rescales the alpha of the host's background
 * colour and keeps its RGB.
 */
package com.velleza.smarthome.cylife.widgets;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DefaultMenuHost host;

    AlphaUpdateListener(DefaultMenuHost host) {
        this.host = host;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        int backGroundColor = host.backgroundDrawable.getColor();

        // Shifting left then unsigned right by 8 clears the old alpha byte; v = 0.5 gives alpha
        // (int)(207 * 0.5) = 103.
        host.backgroundDrawable.setColor(((int) (0xCF * v) << 24) | (backGroundColor << 8 >>> 8));
    }
}
