// Stand-in for the Support Library's SwipeRefreshLayout (com.android.support:support-core-ui, not served on
// Maven Central). A container of one content view: pulling down while the content is at its top (by touch, or by
// nested scrolling from a scrolling child such as a RecyclerView) draws a progress circle down from the top edge;
// releasing it far enough calls OnRefreshListener.onRefresh() and keeps the circle spinning (in the colours of
// setColorSchemeColors/Resources) until setRefreshing(false). setRefreshing(true) shows the circle without
// calling the listener; a disabled layout (setEnabled(false)) does not react to pulls.
package android.support.v4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {

    /** Called when the user has pulled far enough to ask for a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;

    private final Spinner mSpinner;
    private final int mSpinnerSize;
    private final int mTriggerDistance;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mPull;
    private ValueAnimator mPullAnimator;

    // touch
    private boolean mDragging;
    private float mInitialDownY;
    private float mInitialMotionY;

    // nested scrolling
    private boolean mNestedScrollInProgress;
    private float mTotalUnconsumed;
    private final int[] mParentScrollConsumed = new int[2];
    private final int[] mParentOffsetInWindow = new int[2];

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSpinnerSize = Math.round(40 * density);
        mTriggerDistance = Math.round(64 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpinner = new Spinner(context, density);
        mSpinner.setVisibility(INVISIBLE);
        addView(mSpinner);
        setChildrenDrawingOrderEnabled(true);
        setNestedScrollingEnabled(true);
        setWillNotDraw(true);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows (true) or hides (false) the refreshing circle; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        mRefreshing = refreshing;
        mSpinner.setSpinning(refreshing);
        animatePull(refreshing ? mTriggerDistance : 0);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeColors(int... colors) {
        mSpinner.setColors(colors);
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
        }
        setColorSchemeColors(colors);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinner) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    // Moves the circle while pulling.
    private void moveSpinner(float pull) {
        if (mPullAnimator != null) {
            mPullAnimator.cancel();
        }
        applyPull(Math.min(pull, mTriggerDistance * 1.5f));
    }

    // Ends a pull: refresh when far enough, else let the circle go back up.
    private void finishSpinner(float pull) {
        if (pull > mTriggerDistance && !mRefreshing) {
            mRefreshing = true;
            mSpinner.setSpinning(true);
            animatePull(mTriggerDistance);
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else if (!mRefreshing) {
            animatePull(0);
        }
    }

    private void animatePull(float to) {
        if (mPullAnimator != null) {
            mPullAnimator.cancel();
        }
        mPullAnimator = ValueAnimator.ofFloat(mPull, to);
        mPullAnimator.setDuration(200);
        mPullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyPull((Float) animation.getAnimatedValue());
            }
        });
        mPullAnimator.start();
    }

    private void applyPull(float pull) {
        mPull = pull;
        mSpinner.setTranslationY(pull);
        mSpinner.setProgress(Math.min(1f, pull / mTriggerDistance));
        mSpinner.setVisibility(pull > 0 || mRefreshing ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft()
                            - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop()
                            - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int s = MeasureSpec.makeMeasureSpec(mSpinnerSize, MeasureSpec.EXACTLY);
        mSpinner.measure(s, s);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        }
        int left = (getMeasuredWidth() - mSpinnerSize) / 2;
        mSpinner.layout(left, -mSpinnerSize, left + mSpinnerSize, 0);
    }

    // The circle is drawn over the content.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int spinner = indexOfChild(mSpinner);
        if (spinner < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return spinner;
        }
        return i >= spinner ? i + 1 : i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mNestedScrollInProgress || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragging(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mNestedScrollInProgress || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mInitialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragging(ev.getY());
                if (mDragging) {
                    float pull = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    if (pull <= 0) {
                        return false;
                    }
                    moveSpinner(pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    finishSpinner((ev.getY() - mInitialMotionY) * DRAG_RATE);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    finishSpinner(0);
                }
                return false;
            default:
                return true;
        }
    }

    private void startDragging(float y) {
        if (!mDragging && y - mInitialDownY > mTouchSlop) {
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mDragging = true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // a content view without nested scrolling cannot keep the pull from starting
        View target = getTarget();
        if (target == null || target.isNestedScrollingEnabled()) {
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    // Nested scrolling: a scrolling child at its top passes the rest of a downward drag on to us.

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return isEnabled() && !mRefreshing && (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        startNestedScroll(axes & SCROLL_AXIS_VERTICAL);
        mTotalUnconsumed = 0;
        mNestedScrollInProgress = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 && mTotalUnconsumed > 0) {
            if (dy > mTotalUnconsumed) {
                consumed[1] = dy - (int) mTotalUnconsumed;
                mTotalUnconsumed = 0;
            } else {
                mTotalUnconsumed -= dy;
                consumed[1] = dy;
            }
            moveSpinner(mTotalUnconsumed * DRAG_RATE);
        }
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], mParentScrollConsumed, null)) {
            consumed[0] += mParentScrollConsumed[0];
            consumed[1] += mParentScrollConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, mParentOffsetInWindow);
        int dy = dyUnconsumed + mParentOffsetInWindow[1];
        if (dy < 0 && !canChildScrollUp()) {
            mTotalUnconsumed += Math.abs(dy);
            moveSpinner(mTotalUnconsumed * DRAG_RATE);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        mNestedScrollInProgress = false;
        if (mTotalUnconsumed > 0) {
            finishSpinner(mTotalUnconsumed * DRAG_RATE);
            mTotalUnconsumed = 0;
        }
        stopNestedScroll();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    // The progress circle: an arc that grows with the pull, then spins through the colour scheme.
    private static class Spinner extends View {
        private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mArcBounds = new RectF();
        private final float mInset;
        private int[] mColors = {Color.BLACK};
        private float mProgress;
        private boolean mSpinning;

        Spinner(Context context, float density) {
            super(context);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(0xFFFAFAFA);
            setBackground(circle);
            setElevation(4 * density);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setStrokeWidth(3 * density);
            mArcPaint.setStrokeCap(Paint.Cap.SQUARE);
            mInset = 11 * density;
        }

        void setColors(int[] colors) {
            mColors = colors.length > 0 ? colors.clone() : new int[] {Color.BLACK};
            invalidate();
        }

        void setProgress(float progress) {
            mProgress = progress;
            invalidate();
        }

        void setSpinning(boolean spinning) {
            mSpinning = spinning;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mArcBounds.set(mInset, mInset, getWidth() - mInset, getHeight() - mInset);
            if (mSpinning) {
                long now = SystemClock.uptimeMillis();
                mArcPaint.setColor(mColors[(int) ((now / 1000) % mColors.length)]);
                canvas.drawArc(mArcBounds, (now % 1000) * 0.36f, 270f, false, mArcPaint);
                postInvalidateOnAnimation();
            } else {
                mArcPaint.setColor(mColors[0]);
                canvas.drawArc(mArcBounds, -90f, 300f * mProgress, false, mArcPaint);
            }
        }
    }
}
