/*
 * Stand-in for Scrollable's CanScrollVerticallyDelegate (ru.noties:scrollable; not served by any
 * registry here): tells ScrollableLayout whether its scrolling content can still scroll.
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    /** @param direction negative: towards the top, positive: towards the bottom */
    boolean canScrollVertically(int direction);
}
