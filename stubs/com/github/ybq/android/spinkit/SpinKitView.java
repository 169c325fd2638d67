/*
 * Stand-in for Android-SpinKit's SpinKitView (com.github.ybq:Android-SpinKit; not served by any
 * registry here): an indeterminate ProgressBar whose drawable is a SpinKit Sprite (CIRCLE by default).
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends android.widget.ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Sprite sprite = SpriteFactory.create(Style.CIRCLE);
        sprite.setColor(Color.WHITE);
        setIndeterminate(true);
        setIndeterminateDrawable(sprite);
    }

    /** The sprite shown (null if a non-sprite drawable was set). */
    @Override
    public Sprite getIndeterminateDrawable() {
        Drawable d = super.getIndeterminateDrawable();
        return d instanceof Sprite ? (Sprite) d : null;
    }
}
