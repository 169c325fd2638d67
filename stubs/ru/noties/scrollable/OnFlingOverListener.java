/*
 * Stand-in for Scrollable's OnFlingOverListener (ru.noties:scrollable; not served by any registry
 * here): receives what is left of a fling once ScrollableLayout has collapsed its header.
 */
package ru.noties.scrollable;

public interface OnFlingOverListener {
    /**
     * @param y        distance (px) the fling still had to go
     * @param duration time (ms) the fling still had to run
     */
    void onFlingOver(int y, long duration);
}
