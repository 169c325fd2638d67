/*
 * Stand-in for WheelPicker (cn.aigestudio.wheelpicker:WheelPicker; not served by any registry here).
 * Written from this app's callers: a vertical wheel that draws its data items (toString()) with the
 * selected one in the middle; dragging or flinging turns it, it settles on the nearest item and then
 * reports the selection to its OnItemSelectedListener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;

    private List data = new ArrayList();
    private int itemHeight;
    private int scrollOffset;       // px from item 0 to the middle line
    private int currentPosition;
    private boolean dragging;
    private float lastY;
    private float downY;
    private OnItemSelectedListener listener;

    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int visibleItems = VISIBLE_ITEMS;
    /** Whether the wheel turns round from the last item to the first. */
    private boolean cyclic;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textPaint.getFontSpacing() * 1.8f);
    }

    // ---- data and selection ----

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        int pos = Math.max(0, Math.min(currentPosition, this.data.size() - 1));
        scroller.forceFinished(true);
        currentPosition = pos;
        scrollOffset = pos * itemHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        scroller.forceFinished(true);
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = currentPosition * itemHeight;
        invalidate();
    }

    /** The item at the middle line (after the wheel has settled). */
    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // ---- measuring and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int w = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight;
        int h = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float middle = contentTop + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(getPaddingLeft(), middle - itemHeight / 2f, getWidth() - getPaddingRight(),
                middle - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), middle + itemHeight / 2f, getWidth() - getPaddingRight(),
                middle + itemHeight / 2f, linePaint);
        if (data.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int first = Math.floorDiv(scrollOffset - contentHeight / 2, itemHeight) - 1;
        int last = Math.floorDiv(scrollOffset + contentHeight / 2, itemHeight) + 1;
        if (!cyclic) {
            first = Math.max(0, first);
            last = Math.min(data.size() - 1, last);
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), contentTop, getWidth() - getPaddingRight(), contentTop + contentHeight);
        for (int i = first; i <= last; i++) {
            float y = middle + i * itemHeight - scrollOffset;
            float distance = Math.abs(y - middle) / (contentHeight / 2f);
            boolean selected = Math.abs(y - middle) < itemHeight / 2f;
            textPaint.setColor(selected ? selectedTextColor : textColor);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.8f)));
            canvas.drawText(String.valueOf(data.get(Math.floorMod(i, data.size()))), centerX, y + baselineShift, textPaint);
        }
        canvas.restore();
    }

    // ---- turning ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty() || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = false;
                downY = lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollTo((int) (lastY - event.getY()));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        scroller.fling(0, scrollOffset, 0, -vy, 0, 0, cyclic ? Integer.MIN_VALUE / 2 : 0, cyclic ? Integer.MAX_VALUE / 2 : maxOffset());
                        // land the fling on an item
                        int end = nearestItemOffset(scroller.getFinalY());
                        scroller.setFinalY(end);
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // a tap above or below the middle moves to that item
                    float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - middle) / itemHeight);
                    smoothTo((currentPosition + steps) * itemHeight);
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    private void scrollTo(int dy) {
        scrollOffset = clamp(scrollOffset + dy);
        invalidate();
    }

    private int maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clamp(int offset) {
        return cyclic ? offset : Math.max(0, Math.min(offset, maxOffset()));
    }

    private int nearestItemOffset(int offset) {
        int clamped = clamp(offset);
        return Math.round(clamped / (float) itemHeight) * itemHeight;
    }

    private void settle() {
        smoothTo(scrollOffset);
    }

    private void smoothTo(int offset) {
        int target = nearestItemOffset(offset);
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                onSettled();
            }
            postInvalidateOnAnimation();
        }
    }

    private void onSettled() {
        int position = Math.round(scrollOffset / (float) itemHeight);
        position = cyclic ? Math.floorMod(position, data.size()) : Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = position * itemHeight;
        currentPosition = position;
        if (listener != null) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Called when the wheel settles on an item. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
