// Stand-in for the Support Library's ViewPager (com.android.support:support-core-ui, not served on Maven
// Central). Shows the pages of a PagerAdapter side by side, one page wide each, and scrolls to the current one.
// Keeps the current page and one page on each side instantiated (instantiateItem / destroyItem), tells the
// adapter its primary item, follows notifyDataSetChanged(), changes page by setCurrentItem (smoothly or not)
// or by a horizontal swipe, and reports scrolling and page changes to its OnPageChangeListeners.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    // pages kept on each side of the current one
    private static final int OFFSCREEN_PAGES = 1;
    private static final int MAX_SETTLE_DURATION = 600;

    /** Callbacks on page scrolling and page changes. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mFirstLayout = true;
    private final Scroller mScroller;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    // touch
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(true);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        mCurItem = 0;
        mFirstLayout = true;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Goes to the given page, scrolling smoothly once the pager has been laid out. */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private void setCurrentItemInternal(int item, boolean smooth, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (!always && item == mCurItem && !mItems.isEmpty()) {
            return;
        }
        boolean selectedChanged = item != mCurItem;
        mCurItem = item;
        populate();
        int pageWidth = getPageWidth();
        if (mFirstLayout || pageWidth <= 0) {
            // laid out later at this page
            if (selectedChanged) {
                dispatchSelected(item);
            }
            requestLayout();
            return;
        }
        int destX = item * pageWidth;
        if (smooth) {
            int dx = destX - getScrollX();
            if (dx == 0) {
                mScroller.forceFinished(true);
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                int duration = velocity > 0
                        ? 4 * Math.round(1000 * Math.abs((float) dx / velocity))
                        : (int) ((Math.abs((float) dx) / pageWidth + 1) * 100);
                mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
                setScrollState(SCROLL_STATE_SETTLING);
                removeCallbacks(mSettle);
                postOnAnimation(mSettle);
            }
            if (selectedChanged) {
                dispatchSelected(item);
            }
        } else {
            mScroller.forceFinished(true);
            if (selectedChanged) {
                dispatchSelected(item);
            }
            scrollTo(destX, 0);
            dispatchScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    // Instantiates the pages around the current one and destroys the others.
    private void populate() {
        if (mAdapter == null || !isAttachedToWindow()) {
            // FragmentPagerAdapter needs the pager in the window to find it by id: populate when attached
            return;
        }
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - OFFSCREEN_PAGES);
        int end = Math.min(count - 1, mCurItem + OFFSCREEN_PAGES);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = p;
                ii.object = mAdapter.instantiateItem(this, p);
                mItems.add(ii);
            }
        }
        Collections.sort(mItems, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                return a.position - b.position;
            }
        });
        ItemInfo cur = infoForPosition(mCurItem);
        mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    // Applies the adapter's getItemPosition() answers after notifyDataSetChanged().
    private void dataSetChanged() {
        int count = mAdapter.getCount();
        boolean needPopulate = mItems.size() < OFFSCREEN_PAGES * 2 + 1 && mItems.size() < count;
        int newCurItem = mCurItem;
        boolean updating = false;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                if (!updating) {
                    mAdapter.startUpdate(this);
                    updating = true;
                }
                mAdapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (mCurItem == ii.position) {
                    newCurItem = Math.max(0, Math.min(mCurItem, count - 1));
                }
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (updating) {
            mAdapter.finishUpdate(this);
        }
        if (needPopulate || mCurItem >= count) {
            if (count == 0) {
                mCurItem = 0;
                requestLayout();
                return;
            }
            setCurrentItemInternal(newCurItem, false, true, 0);
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void dispatchSelected(int position) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onPageSelected(position);
        }
    }

    private void dispatchScrolled(int scrollX) {
        int pageWidth = getPageWidth();
        if (pageWidth <= 0 || mListeners.isEmpty()) {
            return;
        }
        int position = scrollX / pageWidth;
        int offsetPixels = scrollX - position * pageWidth;
        float offset = (float) offsetPixels / pageWidth;
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // pages are made at the next measure
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mScroller.forceFinished(true);
        removeCallbacks(mSettle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (mAdapter != null && mItems.isEmpty() && mAdapter.getCount() > 0) {
            populate();
        }
        int childWidth = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int ws = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            if (ii == null) {
                // not (or no longer) a page of the adapter
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + ii.position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if (mFirstLayout || (changed && mScroller.isFinished())) {
            scrollTo(mCurItem * pageWidth, 0);
            if (mFirstLayout) {
                dispatchScrolled(getScrollX());
            }
        }
        mFirstLayout = false;
    }

    // Moves a settling page one animation frame on.
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                dispatchScrolled(getScrollX());
                postOnAnimation(this);
                return;
            }
            if (mScrollState == SCROLL_STATE_SETTLING) {
                setScrollState(SCROLL_STATE_IDLE);
                populate();
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragging = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            if (mScrollState == SCROLL_STATE_SETTLING) {
                // catch a settling page
                mScroller.forceFinished(true);
                startDrag();
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx * 0.5f > dy) {
                mLastX = ev.getX();
                startDrag();
            }
        }
        trackVelocity(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastX = ev.getX();
                    startDrag();
                }
                if (mDragging) {
                    float delta = mLastX - ev.getX();
                    mLastX = ev.getX();
                    int max = (mAdapter.getCount() - 1) * getPageWidth();
                    int x = Math.max(0, Math.min(max, getScrollX() + Math.round(delta)));
                    scrollTo(x, 0);
                    dispatchScrolled(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int pageWidth = Math.max(1, getPageWidth());
                    int page = getScrollX() / pageWidth;
                    float offset = (float) (getScrollX() - page * pageWidth) / pageWidth;
                    int target;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        target = offset > 0.5f ? page + 1 : page;
                    }
                    endDrag();
                    setCurrentItemInternal(target, true, true, Math.abs(velocity));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag();
                    setCurrentItemInternal(mCurItem, true, true, 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Layout params of a page: pages always fill the pager. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
