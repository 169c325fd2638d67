/*
 * Stand-in for Android-SpinKit's Style (com.github.ybq:Android-SpinKit; not served by any registry
 * here): the spinner animations SpriteFactory can make.
 */
package com.github.ybq.android.spinkit;

public enum Style {
    /** Twelve dots on a ring that grow and shrink one after the other. */
    CIRCLE
}
