// Stand-in for the Support Library's RecyclerView (com.android.support:recyclerview-v7, not served on Maven
// Central). Shows an Adapter's items as child views laid out by its LayoutManager (LinearLayoutManager or
// GridLayoutManager, vertical or horizontal) with the insets and drawing of its ItemDecorations, and scrolls them
// (touch drag and fling, nested scrolling, scrollToPosition / smoothScrollToPosition / smoothScrollBy).
// No recycling: a ViewHolder is created and bound per item when the item first comes into view (all items when
// the list is not limited in size), kept afterwards, and bound again on notifyDataSetChanged / notifyItem*;
// inserted, removed and moved items are animated by the ItemAnimator (DefaultItemAnimator by default).
// Scrolling moves the child views (their positions are relative to the visible area, as in the library) and
// is reported to OnScrollListeners.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    // One entry per adapter position; holder is null until the item has been made.
    private static class Slot {
        ViewHolder holder;
        boolean inserted;
    }

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private final ArrayList<Slot> mSlots = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();
    boolean mDataSetChanged;
    private boolean mHasFixedSize;
    private boolean mUpdatePosted;
    private boolean mLaidOutOnce;

    // extent along the scrolling axis of the items made so far, and whether all items are made
    private int mItemsExtent;
    private boolean mAllMade;
    private boolean mStickToEnd = true;
    private int mPendingScrollPosition = NO_POSITION;
    private boolean mPendingSmoothScroll;

    // scrolling: offset of the visible area from the start of the items
    private int mScrollOffset;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final OverScroller mScroller;
    private int mLastFlingX;
    private int mLastFlingY;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private final int[] mNestedConsumed = new int[2];
    private final int[] mNestedOffset = new int[2];

    private final Runnable mFlinger = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                setScrollState(SCROLL_STATE_IDLE);
                return;
            }
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int dx = x - mLastFlingX;
            int dy = y - mLastFlingY;
            mLastFlingX = x;
            mLastFlingY = y;
            int wanted = isVertical() ? dy : dx;
            if (scrollByInternal(dx, dy) != wanted) {
                mScroller.abortAnimation();
            }
            if (mScroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    private final Runnable mUpdateChildren = new Runnable() {
        @Override
        public void run() {
            mUpdatePosted = false;
            if (isLaidOut() && !isLayoutRequested()) {
                layoutChildrenNow(0);
                invalidate();
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setNestedScrollingEnabled(true);
        setWillNotDraw(true);
    }

    // ---- adapter, layout manager, decorations, animator

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        removeAllItems();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        resetScroll();
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout == mLayout) {
            return;
        }
        if (layout != null && layout.mRecyclerView != null) {
            throw new IllegalArgumentException("LayoutManager " + layout
                    + " is already attached to a RecyclerView: " + layout.mRecyclerView);
        }
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        removeAllItems();
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        resetScroll();
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mDecorations.add(decor);
        setWillNotDraw(false);
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        if (mItemAnimator != null) {
            mItemAnimator.endAnimations();
        }
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    /** The size of the list does not depend on its items: item changes only lay out the children again. */
    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    /** Adapter position of the item shown by a child view, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        if (child.getParent() != null && child.getParent() != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        ViewHolder holder = holderOf(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    /** The holder of the item at the given adapter position, if it has been made. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (mDataSetChanged || position < 0 || position >= mSlots.size()) {
            return null;
        }
        return mSlots.get(position).holder;
    }

    private static ViewHolder holderOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    private boolean isVertical() {
        return mLayout == null || mLayout.orientation() == LinearLayoutManager.VERTICAL;
    }

    private boolean canScrollMainAxis() {
        return mLayout != null && (isVertical() ? mLayout.canScrollVertically() : mLayout.canScrollHorizontally());
    }

    // ---- adapter notifications (from Adapter.notify*)

    void onDataSetChanged() {
        mDataSetChanged = true;
        if (mItemAnimator != null) {
            mItemAnimator.endAnimations();
        }
        requestLayout();
    }

    void onItemRangeChanged(int start, int count) {
        if (mDataSetChanged) {
            return;
        }
        for (int i = Math.max(0, start); i < start + count && i < mSlots.size(); i++) {
            ViewHolder h = mSlots.get(i).holder;
            if (h != null) {
                h.mNeedsBind = true;
            }
        }
        scheduleUpdate();
    }

    void onItemRangeInserted(int start, int count) {
        if (mDataSetChanged) {
            return;
        }
        recordPrePositions();
        start = Math.max(0, Math.min(start, mSlots.size()));
        for (int i = 0; i < count; i++) {
            Slot slot = new Slot();
            slot.inserted = true;
            mSlots.add(start, slot);
        }
        renumber();
        scheduleUpdate();
    }

    void onItemRangeRemoved(int start, int count) {
        if (mDataSetChanged) {
            return;
        }
        recordPrePositions();
        for (int i = 0; i < count && start >= 0 && start < mSlots.size(); i++) {
            Slot slot = mSlots.remove(start);
            if (slot.holder != null) {
                removeItemView(slot.holder, true);
            }
        }
        renumber();
        scheduleUpdate();
    }

    void onItemMoved(int from, int to) {
        if (mDataSetChanged || from == to || from < 0 || to < 0 || from >= mSlots.size() || to >= mSlots.size()) {
            return;
        }
        recordPrePositions();
        mSlots.add(to, mSlots.remove(from));
        renumber();
        scheduleUpdate();
    }

    private void renumber() {
        for (int i = 0; i < mSlots.size(); i++) {
            ViewHolder h = mSlots.get(i).holder;
            if (h != null) {
                h.mPosition = i;
            }
        }
    }

    private void scheduleUpdate() {
        if (mHasFixedSize && isLaidOut() && !isLayoutRequested()) {
            if (!mUpdatePosted) {
                mUpdatePosted = true;
                postOnAnimation(mUpdateChildren);
            }
        } else {
            requestLayout();
        }
    }

    // Remembers where the items are before a change, to animate their moves.
    private void recordPrePositions() {
        if (mItemAnimator == null || !mLaidOutOnce) {
            return;
        }
        for (Slot slot : mSlots) {
            ViewHolder h = slot.holder;
            if (h != null && !h.mHasPre) {
                h.mHasPre = true;
                h.mPreLeft = h.itemView.getLeft();
                h.mPreTop = h.itemView.getTop();
            }
        }
    }

    private void removeItemView(ViewHolder h, boolean animate) {
        h.mPosition = NO_POSITION;
        h.mRemoved = true;
        View v = h.itemView;
        if (animate && mItemAnimator != null && mLaidOutOnce && v.getParent() == this) {
            // keep drawing the view in the overlay while it animates away
            h.mOverlayHost = this;
            getOverlay().add(v);
            mItemAnimator.animateRemove(h);
        } else {
            removeViewInLayout(v);
        }
    }

    private void removeAllItems() {
        if (mItemAnimator != null) {
            mItemAnimator.endAnimations();
        }
        for (Slot slot : mSlots) {
            if (slot.holder != null) {
                removeItemView(slot.holder, false);
            }
        }
        mSlots.clear();
        mDataSetChanged = false;
        mItemsExtent = 0;
        mAllMade = false;
        requestLayout();
    }

    private void resetScroll() {
        stopScroll();
        mStickToEnd = true;
        mPendingScrollPosition = NO_POSITION;
        mScrollOffset = 0;
    }

    // Brings the slots in line with the adapter after notifyDataSetChanged (or an unannounced change).
    private void applyDataSetChange() {
        int count = mAdapter.getItemCount();
        if (!mDataSetChanged && count == mSlots.size()) {
            return;
        }
        mDataSetChanged = false;
        while (mSlots.size() > count) {
            Slot slot = mSlots.remove(mSlots.size() - 1);
            if (slot.holder != null) {
                removeItemView(slot.holder, false);
            }
        }
        while (mSlots.size() < count) {
            mSlots.add(new Slot());
        }
        for (int i = 0; i < count; i++) {
            Slot slot = mSlots.get(i);
            slot.inserted = false;
            if (slot.holder != null) {
                slot.holder.mPosition = i;
                slot.holder.mNeedsBind = true;
                slot.holder.mHasPre = false;
                slot.holder.mPendingAdd = false;
            }
        }
    }

    // ---- measuring and laying out

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null || mAdapter == null || !mLayout.mAutoMeasure) {
            setMeasuredDimension(
                    chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                    chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
            return;
        }
        boolean vertical = isVertical();
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int padMain = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int padCross = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainMode = MeasureSpec.getMode(mainSpec);
        int crossMode = MeasureSpec.getMode(crossSpec);
        if (mainMode == MeasureSpec.EXACTLY && crossMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            return;
        }
        int mainSize = Math.max(0, MeasureSpec.getSize(mainSpec) - padMain);
        int crossSize = Math.max(0, MeasureSpec.getSize(crossSpec) - padCross);
        int limit = mainMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : mainSize + mScrollOffset;
        if (crossMode != MeasureSpec.EXACTLY) {
            int needed = fill(crossSize, crossMode, mainSize, mainMode, limit, NO_POSITION);
            crossSize = crossMode == MeasureSpec.AT_MOST ? Math.min(needed, crossSize) : needed;
        }
        fill(crossSize, MeasureSpec.EXACTLY, mainSize, mainMode, limit, NO_POSITION);
        int measuredMain;
        if (mainMode == MeasureSpec.EXACTLY) {
            measuredMain = MeasureSpec.getSize(mainSpec);
        } else if (mainMode == MeasureSpec.AT_MOST) {
            measuredMain = Math.min(mItemsExtent + padMain, MeasureSpec.getSize(mainSpec));
        } else {
            measuredMain = mItemsExtent + padMain;
        }
        int measuredCross = crossMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(crossSpec) : crossSize + padCross;
        int w = vertical ? measuredCross : measuredMain;
        int h = vertical ? measuredMain : measuredCross;
        setMeasuredDimension(Math.max(w, getSuggestedMinimumWidth()), Math.max(h, getSuggestedMinimumHeight()));
    }

    private static int chooseSize(int spec, int desired, int min) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, Math.max(desired, min));
        }
        return Math.max(desired, min);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildrenNow(0);
        mLaidOutOnce = mLayout != null && mAdapter != null;
    }

    // Makes, binds, measures and places the items that are (or were) in view, then applies the pending scroll.
    private void layoutChildrenNow(int extraLimit) {
        if (mLayout == null || mAdapter == null) {
            if (mAdapter == null && !mSlots.isEmpty()) {
                removeAllItems();
            }
            return;
        }
        boolean vertical = isVertical();
        int crossSize = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int mainSize = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        int scroll = mScrollOffset;
        fill(Math.max(0, crossSize), MeasureSpec.EXACTLY, Math.max(0, mainSize), MeasureSpec.EXACTLY,
                Math.max(scroll + mainSize, extraLimit), mPendingScrollPosition);
        positionChildren(vertical, Math.max(0, mainSize));

        int max = maxScroll();
        int target = scroll;
        boolean anchorEnd = mLayout.reverse() ^ mLayout.stackFromEnd();
        if (mPendingScrollPosition != NO_POSITION) {
            target = scrollForPosition(mPendingScrollPosition);
            mPendingScrollPosition = NO_POSITION;
            if (mPendingSmoothScroll) {
                smoothScrollBy(vertical ? 0 : target - scroll, vertical ? target - scroll : 0);
                target = scroll;
            }
        } else if (anchorEnd && mStickToEnd) {
            target = max;
        }
        target = Math.max(0, Math.min(target, max));
        applyScroll(target);
        mStickToEnd = target >= max;
        runItemAnimations();
        dispatchScrolled(0, 0);
    }

    // Moves the children so that the visible area starts at 'offset' in the items.
    private void applyScroll(int offset) {
        int delta = offset - mScrollOffset;
        if (delta == 0) {
            return;
        }
        mScrollOffset = offset;
        boolean vertical = isVertical();
        for (int i = 0; i < getChildCount(); i++) {
            if (vertical) {
                getChildAt(i).offsetTopAndBottom(-delta);
            } else {
                getChildAt(i).offsetLeftAndRight(-delta);
            }
        }
        invalidate();
    }

    // Lays the items out along the main axis from position 0: keeps going while the covered extent is below
    // 'limit', up to the last item already made and up to 'minPosition'. Returns the largest cross size an
    // item needs (for a list that wraps its cross size).
    private int fill(int crossSize, int crossMode, int mainSize, int mainMode, int limit, int minPosition) {
        applyDataSetChange();
        boolean vertical = isVertical();
        int count = mSlots.size();
        int spans = Math.max(1, mLayout.spanCount());
        if (mLayout.reverse() || mLayout.stackFromEnd()) {
            // laid out from the end: all items are needed
            limit = Integer.MAX_VALUE;
        }
        int lastMade = -1;
        for (int i = count - 1; i >= 0; i--) {
            if (mSlots.get(i).holder != null) {
                lastMade = i;
                break;
            }
        }
        boolean canScroll = canScrollMainAxis();
        int main = 0;
        int pos = 0;
        int childIndex = 0;
        int maxCross = 0;
        while (pos < count && (main < limit || pos <= lastMade || pos <= minPosition)) {
            int lineStart = pos;
            int used = 0;
            int lineSize = 0;
            while (pos < count) {
                int spanSize = Math.min(Math.max(1, mLayout.spanSize(pos)), spans);
                if (used > 0 && used + spanSize > spans) {
                    break;
                }
                ViewHolder h = obtainHolder(pos, childIndex, pos <= lastMade);
                childIndex++;
                View v = h.itemView;
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                Rect insets = decorInsets(v, lp);
                int cellStart = used * crossSize / spans;
                int cellEnd = (used + spanSize) * crossSize / spans;
                int crossPad = vertical ? insets.left + insets.right + lp.leftMargin + lp.rightMargin
                        : insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                int mainPad = vertical ? insets.top + insets.bottom + lp.topMargin + lp.bottomMargin
                        : insets.left + insets.right + lp.leftMargin + lp.rightMargin;
                int crossChildSpec = childMeasureSpec(cellEnd - cellStart, crossMode, crossPad,
                        vertical ? lp.width : lp.height, false);
                int mainChildSpec = childMeasureSpec(mainSize, mainMode, mainPad,
                        vertical ? lp.height : lp.width, canScroll);
                if (vertical) {
                    v.measure(crossChildSpec, mainChildSpec);
                } else {
                    v.measure(mainChildSpec, crossChildSpec);
                }
                int decoratedMain = (vertical ? v.getMeasuredHeight() : v.getMeasuredWidth()) + mainPad;
                int decoratedCross = (vertical ? v.getMeasuredWidth() : v.getMeasuredHeight()) + crossPad;
                maxCross = Math.max(maxCross, decoratedCross * spans / spanSize);
                lp.mCellStart = cellStart;
                lp.mLineStart = main;
                lineSize = Math.max(lineSize, decoratedMain);
                h.mLayoutPosition = pos;
                used += spanSize;
                pos++;
                if (used >= spans) {
                    break;
                }
            }
            for (int i = lineStart; i < pos; i++) {
                ((LayoutParams) mSlots.get(i).holder.itemView.getLayoutParams()).mLineSize = lineSize;
            }
            main += lineSize;
        }
        mItemsExtent = main;
        mAllMade = pos >= count;
        return maxCross;
    }

    // The holder for a position, created and/or bound as needed, as the child at childIndex.
    private ViewHolder obtainHolder(int pos, int childIndex, boolean insideMade) {
        Slot slot = mSlots.get(pos);
        ViewHolder h = slot.holder;
        if (h != null && h.mNeedsBind && h.mItemViewType != mAdapter.getItemViewType(pos)) {
            removeViewInLayout(h.itemView);
            h.mPosition = NO_POSITION;
            h.mRemoved = true;
            h = null;
        }
        if (h == null) {
            int type = mAdapter.getItemViewType(pos);
            h = mAdapter.onCreateViewHolder(this, type);
            h.mItemViewType = type;
            h.mOwner = this;
            h.mNeedsBind = true;
            h.mPosition = pos;
            h.mPendingAdd = slot.inserted && insideMade && mLaidOutOnce;
            slot.holder = h;
            addViewInLayout(h.itemView, childIndex, ensureParams(h), true);
        } else if (getChildAt(childIndex) != h.itemView) {
            // the item moved: keep the children in adapter order
            detachViewFromParent(h.itemView);
            attachViewToParent(h.itemView, childIndex, h.itemView.getLayoutParams());
        }
        slot.inserted = false;
        if (h.mNeedsBind) {
            h.mNeedsBind = false;
            h.mPosition = pos;
            h.mLayoutPosition = pos;
            mAdapter.onBindViewHolder(h, pos);
        }
        // the adapter may have given the view new layout params
        LayoutParams lp = ensureParams(h);
        if (h.itemView.getLayoutParams() != lp) {
            h.itemView.setLayoutParams(lp);
        }
        return h;
    }

    private LayoutParams ensureParams(ViewHolder h) {
        ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
        LayoutParams lp;
        if (p == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        } else if (!(p instanceof LayoutParams)) {
            lp = (LayoutParams) generateLayoutParams(p);
        } else {
            lp = (LayoutParams) p;
        }
        lp.mViewHolder = h;
        return lp;
    }

    private Rect decorInsets(View v, LayoutParams lp) {
        Rect insets = lp.mDecorInsets;
        insets.set(0, 0, 0, 0);
        for (ItemDecoration decor : mDecorations) {
            mTmpRect.set(0, 0, 0, 0);
            decor.getItemOffsets(mTmpRect, v, this, mState);
            insets.left += mTmpRect.left;
            insets.top += mTmpRect.top;
            insets.right += mTmpRect.right;
            insets.bottom += mTmpRect.bottom;
        }
        return insets;
    }

    // Measure spec of an item (as the library's LayoutManager.getChildMeasureSpec).
    private static int childMeasureSpec(int parentSize, int parentMode, int padding, int childDimension,
                                        boolean canScroll) {
        int size = Math.max(0, parentSize - padding);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (canScroll) {
            if (childDimension == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (childDimension == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, parentMode);
        }
        return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
    }

    private void positionChildren(boolean vertical, int mainSize) {
        boolean reverse = mLayout.reverse();
        boolean anchorEnd = reverse ^ mLayout.stackFromEnd();
        int total = mItemsExtent;
        int shift = anchorEnd && mAllMade && total < mainSize ? mainSize - total : 0;
        int padMain = vertical ? getPaddingTop() : getPaddingLeft();
        int padCross = vertical ? getPaddingLeft() : getPaddingTop();
        for (Slot slot : mSlots) {
            ViewHolder h = slot.holder;
            if (h == null) {
                continue;
            }
            View v = h.itemView;
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            Rect in = lp.mDecorInsets;
            int lineStart = reverse ? total - lp.mLineStart - lp.mLineSize : lp.mLineStart;
            int mainPos = padMain + shift + lineStart - mScrollOffset
                    + (vertical ? in.top + lp.topMargin : in.left + lp.leftMargin);
            int crossPos = padCross + lp.mCellStart + (vertical ? in.left + lp.leftMargin : in.top + lp.topMargin);
            int left = vertical ? crossPos : mainPos;
            int top = vertical ? mainPos : crossPos;
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
    }

    private void runItemAnimations() {
        for (Slot slot : mSlots) {
            ViewHolder h = slot.holder;
            slot.inserted = false;
            if (h == null) {
                continue;
            }
            if (mItemAnimator != null && h.mPendingAdd) {
                mItemAnimator.animateAdd(h);
            } else if (mItemAnimator != null && h.mHasPre
                    && (h.mPreLeft != h.itemView.getLeft() || h.mPreTop != h.itemView.getTop())) {
                mItemAnimator.animateMove(h, h.mPreLeft, h.mPreTop, h.itemView.getLeft(), h.itemView.getTop());
            }
            h.mPendingAdd = false;
            h.mHasPre = false;
        }
    }

    private int viewportMain() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxScroll() {
        return Math.max(0, mItemsExtent - viewportMain());
    }

    // Scroll offset that shows the whole item at the position with the least scrolling.
    private int scrollForPosition(int position) {
        int scroll = mScrollOffset;
        if (position < 0 || position >= mSlots.size() || mSlots.get(position).holder == null) {
            return scroll;
        }
        View v = mSlots.get(position).holder.itemView;
        int windowStart = isVertical() ? getPaddingTop() : getPaddingLeft();
        int windowEnd = windowStart + viewportMain();
        if (decoratedStart(v) < windowStart) {
            return scroll + decoratedStart(v) - windowStart;
        }
        if (decoratedEnd(v) > windowEnd) {
            return scroll + decoratedEnd(v) - windowEnd;
        }
        return scroll;
    }

    private int decoratedStart(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isVertical() ? v.getTop() - lp.mDecorInsets.top - lp.topMargin
                : v.getLeft() - lp.mDecorInsets.left - lp.leftMargin;
    }

    private int decoratedEnd(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isVertical() ? v.getBottom() + lp.mDecorInsets.bottom + lp.bottomMargin
                : v.getRight() + lp.mDecorInsets.right + lp.rightMargin;
    }

    // Position of the last item completely inside the visible area, or NO_POSITION.
    int findLastCompletelyVisible() {
        int windowStart = isVertical() ? getPaddingTop() : getPaddingLeft();
        int windowEnd = windowStart + viewportMain();
        int found = NO_POSITION;
        for (int i = 0; i < mSlots.size(); i++) {
            ViewHolder h = mSlots.get(i).holder;
            if (h != null && !h.mNeedsBind
                    && decoratedStart(h.itemView) >= windowStart && decoratedEnd(h.itemView) <= windowEnd) {
                found = i;
            }
        }
        return found;
    }

    // ---- drawing

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : mDecorations) {
            decor.onDrawOver(c, this, mState);
        }
    }

    // ---- scrolling

    /** Scrolls (at the next layout) so that the item at the position is fully visible. */
    public void scrollToPosition(int position) {
        scrollToPositionInternal(position, false);
    }

    void scrollToPositionInternal(int position, boolean smooth) {
        mPendingScrollPosition = position;
        mPendingSmoothScroll = smooth;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        scrollToPositionInternal(position, true);
    }

    public void smoothScrollBy(int dx, int dy) {
        if (mLayout == null) {
            return;
        }
        if (!mLayout.canScrollHorizontally()) {
            dx = 0;
        }
        if (!mLayout.canScrollVertically()) {
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        mLastFlingX = 0;
        mLastFlingY = 0;
        mScroller.startScroll(0, 0, dx, dy);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(mFlinger);
    }

    /** Stops a fling or smooth scroll. */
    public void stopScroll() {
        mScroller.abortAnimation();
        removeCallbacks(mFlinger);
        setScrollState(SCROLL_STATE_IDLE);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
            mScrollListeners.get(i).onScrollStateChanged(this, state);
        }
    }

    private void dispatchScrolled(int dx, int dy) {
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
            mScrollListeners.get(i).onScrolled(this, dx, dy);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    // Scrolls along the layout's axis (making items that come into view); returns the distance scrolled.
    private int scrollByInternal(int dx, int dy) {
        if (mAdapter == null || !canScrollMainAxis()) {
            return 0;
        }
        boolean vertical = isVertical();
        int delta = vertical ? dy : dx;
        if (delta == 0) {
            return 0;
        }
        int current = mScrollOffset;
        int target = current + delta;
        if (delta > 0 && !mAllMade && isLaidOut() && !isLayoutRequested()) {
            layoutChildrenNow(target + viewportMain());
        }
        target = Math.max(0, Math.min(target, maxScroll()));
        applyScroll(target);
        mStickToEnd = target >= maxScroll();
        int consumed = target - current;
        if (consumed != 0) {
            awakenScrollBars();
            dispatchScrolled(vertical ? 0 : consumed, vertical ? consumed : 0);
        }
        return consumed;
    }

    private void fling(int velocityX, int velocityY) {
        if (!mLayout.canScrollHorizontally() || Math.abs(velocityX) < mMinFlingVelocity) {
            velocityX = 0;
        }
        if (!mLayout.canScrollVertically() || Math.abs(velocityY) < mMinFlingVelocity) {
            velocityY = 0;
        }
        if ((velocityX == 0 && velocityY == 0) || dispatchNestedPreFling(velocityX, velocityY)) {
            return;
        }
        dispatchNestedFling(velocityX, velocityY, true);
        mLastFlingX = 0;
        mLastFlingY = 0;
        mScroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(mFlinger);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() && canScrollMainAxis() ? scrollRange() : 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return isVertical() && canScrollMainAxis() ? scrollOffset() : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() && canScrollMainAxis() ? scrollExtent() : 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return !isVertical() && canScrollMainAxis() ? scrollRange() : 0;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return !isVertical() && canScrollMainAxis() ? scrollOffset() : 0;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return !isVertical() && canScrollMainAxis() ? scrollExtent() : 0;
    }

    // Scrollbar values in pixels (items not made yet estimated from the made ones), or in items when the
    // layout manager's smooth scrollbar is off.
    private int scrollRange() {
        if (!mLayout.smoothScrollbar()) {
            return mSlots.size();
        }
        int made = 0;
        for (Slot slot : mSlots) {
            if (slot.holder != null) {
                made++;
            }
        }
        int estimate = mItemsExtent;
        if (!mAllMade && made > 0) {
            estimate += (int) ((long) mItemsExtent * (mSlots.size() - made) / made);
        }
        return estimate + (isVertical() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
    }

    private int scrollOffset() {
        if (!mLayout.smoothScrollbar()) {
            int first = findVisible(false);
            return first == NO_POSITION ? 0 : first;
        }
        return mScrollOffset;
    }

    private int scrollExtent() {
        if (!mLayout.smoothScrollbar()) {
            int first = findVisible(false);
            return first == NO_POSITION ? 0 : findVisible(true) - first + 1;
        }
        return isVertical() ? getHeight() : getWidth();
    }

    // First (or last) item at least partly visible.
    int findVisible(boolean last) {
        int windowEnd = isVertical() ? getHeight() : getWidth();
        int found = NO_POSITION;
        for (int i = 0; i < mSlots.size(); i++) {
            ViewHolder h = mSlots.get(i).holder;
            if (h != null && !h.mNeedsBind && decoratedEnd(h.itemView) > 0 && decoratedStart(h.itemView) < windowEnd) {
                found = i;
                if (!last) {
                    return found;
                }
            }
        }
        return found;
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null || (!mLayout.canScrollVertically() && !mLayout.canScrollHorizontally())) {
            return false;
        }
        trackVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(e);
                if (!mScroller.isFinished()) {
                    // catch a fling
                    mScroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null || (!mLayout.canScrollVertically() && !mLayout.canScrollHorizontally())) {
            return false;
        }
        trackVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(e);
                if (mDragging) {
                    int dx = mLayout.canScrollHorizontally() ? Math.round(mLastX - e.getX()) : 0;
                    int dy = mLayout.canScrollVertically() ? Math.round(mLastY - e.getY()) : 0;
                    mLastX -= dx;
                    mLastY -= dy;
                    if (dispatchNestedPreScroll(dx, dy, mNestedConsumed, mNestedOffset)) {
                        dx -= mNestedConsumed[0];
                        dy -= mNestedConsumed[1];
                        mLastX -= mNestedOffset[0];
                        mLastY -= mNestedOffset[1];
                    }
                    int consumed = scrollByInternal(dx, dy);
                    int consumedX = isVertical() ? 0 : consumed;
                    int consumedY = isVertical() ? consumed : 0;
                    if (dispatchNestedScroll(consumedX, consumedY, dx - consumedX, dy - consumedY, mNestedOffset)) {
                        mLastX -= mNestedOffset[0];
                        mLastY -= mNestedOffset[1];
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    fling(-(int) mVelocityTracker.getXVelocity(), -(int) mVelocityTracker.getYVelocity());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void touchDown(MotionEvent e) {
        mDownX = mLastX = e.getX();
        mDownY = mLastY = e.getY();
        startNestedScroll(mLayout.canScrollVertically() ? SCROLL_AXIS_VERTICAL : SCROLL_AXIS_HORIZONTAL);
    }

    private void checkStartDrag(MotionEvent e) {
        if (mDragging) {
            return;
        }
        float dx = e.getX() - mDownX;
        float dy = e.getY() - mDownY;
        if ((mLayout.canScrollHorizontally() && Math.abs(dx) > mTouchSlop)
                || (mLayout.canScrollVertically() && Math.abs(dy) > mTouchSlop)) {
            mLastX = e.getX() - Math.signum(dx) * Math.min(Math.abs(dx), mTouchSlop);
            mLastY = e.getY() - Math.signum(dy) * Math.min(Math.abs(dy), mTouchSlop);
            startDrag();
        }
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endTouch() {
        mDragging = false;
        if (mScroller.isFinished()) {
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        stopNestedScroll();
    }

    private void trackVelocity(MotionEvent e) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        if (mItemAnimator != null) {
            mItemAnimator.endAnimations();
        }
        super.onDetachedFromWindow();
    }

    // ---- layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    // ---- nested types

    /** Gives the items: creates their holders and binds them to positions. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            for (int i = mRecyclerViews.size() - 1; i >= 0; i--) {
                mRecyclerViews.get(i).onDataSetChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = mRecyclerViews.size() - 1; i >= 0; i--) {
                mRecyclerViews.get(i).onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mRecyclerViews.size() - 1; i >= 0; i--) {
                mRecyclerViews.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mRecyclerViews.size() - 1; i >= 0; i--) {
                mRecyclerViews.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mRecyclerViews.size() - 1; i >= 0; i--) {
                mRecyclerViews.get(i).onItemMoved(fromPosition, toPosition);
            }
        }
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mLayoutPosition = NO_POSITION;
        int mItemViewType;
        RecyclerView mOwner;
        boolean mNeedsBind;
        boolean mRemoved;
        boolean mPendingAdd;
        boolean mHasPre;
        int mPreLeft;
        int mPreTop;
        RecyclerView mOverlayHost;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Position of the item in the adapter, or NO_POSITION (removed, or the data set changed). */
        public final int getAdapterPosition() {
            if (mOwner == null || mRemoved || mOwner.mDataSetChanged) {
                return NO_POSITION;
            }
            return mPosition;
        }

        /** Position of the item as of the last layout. */
        public final int getLayoutPosition() {
            return mRemoved ? NO_POSITION : mLayoutPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    /** Lays the items out; LinearLayoutManager and GridLayoutManager are the ones provided. */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        boolean mAutoMeasure = true;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        /** Scrolls (at the next layout) so that the item at the position is fully visible. */
        public void scrollToPosition(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }

        /** The view of the item at the adapter position, if it has been made and bound. */
        public View findViewByPosition(int position) {
            if (mRecyclerView == null) {
                return null;
            }
            ViewHolder h = mRecyclerView.findViewHolderForAdapterPosition(position);
            return h != null && !h.mNeedsBind ? h.itemView : null;
        }

        /** With false the RecyclerView takes its size from its measure specs only, not from its items. */
        public void setAutoMeasureEnabled(boolean enabled) {
            mAutoMeasure = enabled;
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // layout parameters read by RecyclerView
        int orientation() {
            return LinearLayoutManager.VERTICAL;
        }

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        boolean reverse() {
            return false;
        }

        boolean stackFromEnd() {
            return false;
        }

        boolean smoothScrollbar() {
            return true;
        }

        void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }
    }

    /** Adds space around items and draws under/over them. */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Told about scroll state changes and scrolled distances. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Passed to ItemDecorations (this stand-in keeps no layout state in it). */
    public static class State {
    }

    /** Animates item views that are added, removed or moved by notifyItem* changes. */
    public abstract static class ItemAnimator {
        /** The view was just added; animate it in. */
        public abstract boolean animateAdd(ViewHolder holder);

        /** The view is gone from the list (kept in the overlay); animate it out, then dispatchRemoveFinished. */
        public abstract boolean animateRemove(ViewHolder holder);

        /** The view moved from (fromX, fromY) to its new place. */
        public abstract boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY);

        /** Ends all running animations at once. */
        public abstract void endAnimations();

        public final void dispatchRemoveFinished(ViewHolder holder) {
            if (holder.mOverlayHost != null) {
                holder.mOverlayHost.getOverlay().remove(holder.itemView);
                holder.mOverlayHost = null;
            }
        }
    }

    /** Layout params of an item view. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder mViewHolder;
        final Rect mDecorInsets = new Rect();
        int mCellStart;
        int mLineStart;
        int mLineSize;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
