/*
 * Stand-in for StickyItemDecoration (oubowu; GitHub source only, no published artifact: not served).
 * Keeps a StickyHeadContainer showing the head of the section the first visible row belongs to:
 * the nearest row at or above it whose view type is the sticky head type. When the head changes the
 * container is re-bound (through StickyHeadRecyclerViewAdapter when the list uses one) and its
 * DataCallback told; the next head pushes the container's view up as it reaches it. Updated on
 * every draw of the list, and on its scrolls and layouts (see attach).
 */
package com.oubowu.stickyitemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadContainer mContainer;
    private final int mStickyHeadType;
    private int mHeadPosition = RecyclerView.NO_POSITION;

    public StickyItemDecoration(StickyHeadContainer container, int stickyHeadType) {
        mContainer = container;
        mStickyHeadType = stickyHeadType;
    }

    StickyHeadContainer getContainer() {
        return mContainer;
    }

    /** Adds this decoration to the list and keeps the head up to date while it scrolls or lays out. */
    void attach(final RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                update(rv);
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // the data may have changed: bind the head again
                mHeadPosition = RecyclerView.NO_POSITION;
                update(recyclerView);
            }
        });
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        update(parent);
    }

    void update(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            hide();
            return;
        }
        int top = recyclerView.getPaddingTop();
        // first visible row: the lowest adapter position among the rows still showing below the top
        int firstPosition = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && child.getBottom() > top && position < firstPosition) {
                firstPosition = position;
            }
        }
        if (firstPosition == Integer.MAX_VALUE || firstPosition >= adapter.getItemCount()) {
            hide();
            return;
        }
        int headPosition = RecyclerView.NO_POSITION;
        for (int p = firstPosition; p >= 0; p--) {
            if (adapter.getItemViewType(p) == mStickyHeadType) {
                headPosition = p;
                break;
            }
        }
        if (headPosition == RecyclerView.NO_POSITION) {
            hide();
            return;
        }
        if (headPosition != mHeadPosition) {
            mHeadPosition = headPosition;
            if (adapter instanceof StickyHeadRecyclerViewAdapter) {
                ((StickyHeadRecyclerViewAdapter) adapter).bindStickyHead(mContainer, headPosition);
            }
            mContainer.onDataChange(headPosition);
        }
        if (mContainer.getVisibility() != View.VISIBLE) {
            mContainer.setVisibility(View.VISIBLE);
        }
        // the next section's head pushes the sticky one up
        int offset = 0;
        int height = mContainer.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position > headPosition && position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
                    && adapter.getItemViewType(position) == mStickyHeadType) {
                int distance = child.getTop() - top;
                if (distance >= 0 && distance < height) {
                    offset = Math.min(offset, distance - height);
                }
            }
        }
        mContainer.scrollChild(offset);
    }

    private void hide() {
        mHeadPosition = RecyclerView.NO_POSITION;
        if (mContainer.getVisibility() == View.VISIBLE) {
            mContainer.reset();
        }
    }
}
