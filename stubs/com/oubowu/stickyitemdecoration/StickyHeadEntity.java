/*
 * Stand-in for the sticky entity base class that came with StickyItemDecoration (oubowu) in this
 * app (GitHub source only, no published artifact: not served). An item of a
 * StickyHeadRecyclerViewAdapter: its view type (StickyHeadRecyclerViewAdapter.TYPE_STICKY_HEAD for
 * a section head) and its payload.
 */
package com.oubowu.stickyitemdecoration;

public class StickyHeadEntity {

    /** View type of the item; TYPE_STICKY_HEAD marks the head of a section. */
    public int itemType;

    /** What the item shows. */
    public Object data;

    public StickyHeadEntity() {
    }
}
