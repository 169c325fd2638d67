// Stand-in for the Support Library's GridLayoutManager (com.android.support:recyclerview-v7, not served on
// Maven Central). A vertical LinearLayoutManager whose rows hold spanCount cells of equal width; an item takes
// the number of cells its SpanSizeLookup gives (1 by default), a row as high as its highest item.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup;

    /** Number of cells an item takes in its row. */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        mSpanSizeLookup = lookup;
        requestLayout();
    }

    /** The lookup set with setSpanSizeLookup, or null (every item takes one cell). */
    public SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    /** Items fill their cell across by default. */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }

    @Override
    int spanSize(int position) {
        return mSpanSizeLookup != null ? mSpanSizeLookup.getSpanSize(position) : 1;
    }
}
