/*
 * Stand-in for StickyItemDecoration's StickyHeadContainer (oubowu; GitHub source only, no published
 * artifact: not served). A FrameLayout placed over the top of a list that holds one child, the
 * sticky head view. StickyItemDecoration shows it with the head of the section at the top of the
 * list, pushes its child up when the next section's head arrives and hides it above the first head.
 * It takes the taps that land on it so they do not reach the row underneath.
 */
package com.oubowu.stickyitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StickyHeadContainer extends FrameLayout {

    /** Told when the container starts showing the head at another adapter position. */
    public interface DataCallback {
        default void onDataChange(int pos) {
        }
    }

    private DataCallback mDataCallback;

    public StickyHeadContainer(Context context) {
        this(context, null);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // hidden until a section head is at the top of the list
        setVisibility(INVISIBLE);
    }

    public void setDataCallback(DataCallback dataCallback) {
        mDataCallback = dataCallback;
    }

    void onDataChange(int pos) {
        if (mDataCallback != null) {
            mDataCallback.onDataChange(pos);
        }
    }

    // Moves the head view up (offset <= 0) as the next head pushes it out.
    void scrollChild(int offset) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            child.setTranslationY(offset);
        }
    }

    void reset() {
        scrollChild(0);
        setVisibility(INVISIBLE);
    }
}
