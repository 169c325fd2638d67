/*
 * Stand-in for Android-SpinKit's SpriteFactory (com.github.ybq:Android-SpinKit; not served by any
 * registry here): makes the Sprite of a Style.
 */
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.CircleSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {

    public static Sprite create(Style style) {
        switch (style) {
            case CIRCLE:
            default:
                return new CircleSprite();
        }
    }
}
