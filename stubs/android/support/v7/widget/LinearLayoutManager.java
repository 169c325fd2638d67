// Stand-in for the Support Library's LinearLayoutManager (com.android.support:recyclerview-v7, not served on
// Maven Central). Makes RecyclerView lay its items out in one column (VERTICAL) or row (HORIZONTAL) and scroll
// along it; reverseLayout puts item 0 at the end, stackFromEnd keeps the items against the end (and the list
// scrolled to the end while it is there).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;
    private final boolean mReverseLayout;
    private boolean mStackFromEnd;
    private boolean mSmoothScrollbarEnabled = true;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        mStackFromEnd = stackFromEnd;
        requestLayout();
    }

    /** true: scrollbars sized in pixels; false: in items. */
    public void setSmoothScrollbarEnabled(boolean enabled) {
        mSmoothScrollbarEnabled = enabled;
    }

    /** First item at least partly visible, or NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findLastCompletelyVisible();
    }

    @Override
    int orientation() {
        return mOrientation;
    }

    @Override
    boolean reverse() {
        return mReverseLayout;
    }

    @Override
    boolean stackFromEnd() {
        return mStackFromEnd;
    }

    @Override
    boolean smoothScrollbar() {
        return mSmoothScrollbarEnabled;
    }
}
