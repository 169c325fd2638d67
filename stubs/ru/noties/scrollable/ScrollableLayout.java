/*
 * Stand-in for Scrollable's ScrollableLayout (ru.noties:scrollable; not served by any registry here).
 * Written from this app's callers: a FrameLayout whose children scroll together up to the top of its
 * "draggable view" (a header collapses and that view sticks at the top; children are laid out that
 * much taller so the content then fills the layout). Vertical drags go to the layout until it is
 * collapsed, then to the content (asked through CanScrollVerticallyDelegate); a fling that
 * collapses it hands the rest to OnFlingOverListener. Dragging the draggable view always moves it.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ScrollableLayout extends FrameLayout {

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;

    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;

    private int maxScrollY;
    private boolean dragging;
    private boolean touchOnDraggable;
    private float downX;
    private float downY;
    private float lastY;
    private boolean flingOverPending;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /** The view that sticks at the top once the header above it has scrolled away. */
    public void setDraggableView(View view) {
        draggableView = view;
        requestLayout();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        onFlingOverListener = listener;
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    // ---- layout: children get maxScrollY of extra height ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (maxScrollY > 0 && mode != MeasureSpec.UNSPECIFIED) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size + maxScrollY, mode));
            setMeasuredDimension(getMeasuredWidth(), size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int max = draggableTop();
        if (max != maxScrollY) {
            maxScrollY = max;
            if (getScrollY() > maxScrollY) {
                scrollTo(0, maxScrollY);
            }
            // measure again with the new extra height
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private int draggableTop() {
        if (draggableView == null) {
            return 0;
        }
        int top = 0;
        View v = draggableView;
        while (v != null && v != this) {
            top += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return v == this ? Math.max(0, top - getPaddingTop()) : 0;
    }

    // ---- scrolling ----

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0 || contentCanScroll(direction);
        }
        return getScrollY() < maxScrollY || contentCanScroll(direction);
    }

    private boolean contentCanScroll(int direction) {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(direction);
    }

    private boolean onDraggable(float x, float y) {
        if (draggableView == null || !draggableView.isShown()) {
            return false;
        }
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationOnScreen(mine);
        draggableView.getLocationOnScreen(its);
        float sx = mine[0] + x;
        float sy = mine[1] + y;
        return sx >= its[0] && sx < its[0] + draggableView.getWidth()
                && sy >= its[1] && sy < its[1] + draggableView.getHeight();
    }

    // should this vertical move (dy > 0: finger goes down) scroll the layout itself?
    private boolean layoutTakes(float dy) {
        if (touchOnDraggable) {
            return dy < 0 ? getScrollY() < maxScrollY : getScrollY() > 0;
        }
        if (dy < 0) {
            return getScrollY() < maxScrollY;
        }
        return getScrollY() > 0 && !contentCanScroll(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                touchOnDraggable = onDraggable(ev.getX(), ev.getY());
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    flingOverPending = false;
                }
                track(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                track(ev, false);
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && layoutTakes(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                touchOnDraggable = onDraggable(ev.getX(), ev.getY());
                track(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                track(ev, false);
                float moved = ev.getY() - downY;
                if (!dragging && Math.abs(moved) > touchSlop && layoutTakes(moved)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    scrollBy(0, (int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                track(ev, false);
                if (dragging && velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        fling(-vy);
                    }
                }
                dragging = false;
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    // velocityY > 0: content moves up (header collapses)
    private void fling(int velocityY) {
        // unbounded at the bottom, so the part beyond maxScrollY can be handed on
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, velocityY > 0 ? Integer.MAX_VALUE / 2 : maxScrollY);
        flingOverPending = velocityY > 0;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        if (flingOverPending && y >= maxScrollY) {
            flingOverPending = false;
            int left = scroller.getFinalY() - maxScrollY;
            long duration = Math.max(0, scroller.getDuration() - scroller.timePassed());
            scroller.forceFinished(true);
            scrollTo(0, maxScrollY);
            if (onFlingOverListener != null && left > 0) {
                onFlingOverListener.onFlingOver(left, duration);
            }
            return;
        }
        scrollTo(0, y);
        postInvalidateOnAnimation();
    }

    private void track(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
