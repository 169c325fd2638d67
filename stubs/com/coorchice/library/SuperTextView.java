/*
 * Stand-in for SuperTextView (com.github.chenBingX:SuperTextView; not served by any registry here).
 * Written from this app's callers: a TextView that draws a rounded solid/stroke background and a
 * "state drawable" (left, top or centred), runs Adjusters before the drawable or before the text,
 * hands touches to its Adjusters and shows a press text colour while pressed.
 */
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SuperTextView extends TextView {

    private static final int NO_COLOR = -99;

    private final float[] corners = new float[8];
    private int solid = Color.TRANSPARENT;
    private float strokeWidth;
    private int strokeColor = Color.BLACK;

    private boolean showState = true;
    private Drawable drawable;
    private DrawableMode drawableMode = DrawableMode.LEFT;
    private float drawableWidth;   // 0: intrinsic width
    private float drawableHeight;  // 0: intrinsic height

    private int pressTextColor = NO_COLOR;
    private int normalTextColor = NO_COLOR;

    private final List<Adjuster> adjusters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ---- background: corners, solid, stroke ----

    public SuperTextView setCorner(float corner) {
        for (int i = 0; i < corners.length; i++) {
            corners[i] = corner;
        }
        invalidate();
        return this;
    }

    /** The 8 corner radii (x/y per corner, clockwise from top-left), as Path.addRoundRect takes them. */
    public float[] getCorners() {
        return corners;
    }

    public SuperTextView setSolid(int color) {
        solid = color;
        invalidate();
        return this;
    }

    public SuperTextView setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public SuperTextView setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
        return this;
    }

    // ---- state drawable ----

    public SuperTextView setShowState(boolean show) {
        showState = show;
        invalidate();
        return this;
    }

    public SuperTextView setDrawable(Drawable d) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = d;
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
        }
        invalidate();
        return this;
    }

    public SuperTextView setDrawable(int resId) {
        return setDrawable(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** @param code a {@link DrawableMode#code} */
    public SuperTextView setStateDrawableMode(int code) {
        drawableMode = DrawableMode.fromCode(code);
        invalidate();
        return this;
    }

    public SuperTextView setStateDrawableWidth(float width) {
        drawableWidth = width;
        invalidate();
        return this;
    }

    public SuperTextView setStateDrawableHeight(float height) {
        drawableHeight = height;
        invalidate();
        return this;
    }

    // ---- pressed text colour ----

    public SuperTextView setPressTextColor(int color) {
        pressTextColor = color;
        return this;
    }

    // ---- adjusters ----

    public SuperTextView addAdjuster(Adjuster adjuster) {
        if (adjuster != null && !adjusters.contains(adjuster)) {
            adjusters.add(adjuster);
            invalidate();
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackgroundShape(canvas);
        runAdjusters(Adjuster.Opportunity.BEFORE_DRAWABLE, canvas);
        if (showState && drawable != null) {
            drawStateDrawable(canvas);
        }
        runAdjusters(Adjuster.Opportunity.BEFORE_TEXT, canvas);
        super.onDraw(canvas);
    }

    private void drawBackgroundShape(Canvas canvas) {
        if (solid == Color.TRANSPARENT && strokeWidth <= 0) {
            return;
        }
        float half = strokeWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        rect.offset(getScrollX(), getScrollY());
        path.reset();
        path.addRoundRect(rect, corners, Path.Direction.CW);
        if (solid != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solid);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
    }

    private void drawStateDrawable(Canvas canvas) {
        int w = drawableWidth > 0 ? (int) drawableWidth : drawable.getIntrinsicWidth();
        int h = drawableHeight > 0 ? (int) drawableHeight : drawable.getIntrinsicHeight();
        if (w <= 0) w = getWidth();
        if (h <= 0) h = getHeight();
        int left;
        int top;
        switch (drawableMode) {
            case TOP:
                left = (getWidth() - w) / 2;
                top = getPaddingTop();
                break;
            case CENTER:
                left = (getWidth() - w) / 2;
                top = (getHeight() - h) / 2;
                break;
            case LEFT:
            default:
                left = 0;
                top = (getHeight() - h) / 2;
                break;
        }
        // the text may scroll; keep the drawable fixed to the view
        int save = canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    private void runAdjusters(Adjuster.Opportunity opportunity, Canvas canvas) {
        for (Adjuster adjuster : adjusters) {
            if (adjuster.getOpportunity() == opportunity) {
                adjuster.adjust(this, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (pressTextColor != NO_COLOR) {
                    normalTextColor = getCurrentTextColor();
                    setTextColor(pressTextColor);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (normalTextColor != NO_COLOR) {
                    setTextColor(normalTextColor);
                    normalTextColor = NO_COLOR;
                }
                break;
            default:
                break;
        }
        boolean consumed = false;
        for (Adjuster adjuster : adjusters) {
            consumed |= adjuster.onTouch(this, event);
        }
        return super.onTouchEvent(event) || consumed;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (drawable != null && drawable.isStateful() && drawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    /** Draws on the view at a chosen moment of onDraw, and may react to touches. */
    public abstract static class Adjuster {

        public enum Opportunity {
            BEFORE_DRAWABLE,
            BEFORE_TEXT
        }

        private Opportunity opportunity = Opportunity.BEFORE_TEXT;

        protected abstract void adjust(SuperTextView view, Canvas canvas);

        /** @return true when the adjuster wants the rest of the gesture */
        public boolean onTouch(SuperTextView view, MotionEvent event) {
            return false;
        }

        public Adjuster setOpportunity(Opportunity opportunity) {
            this.opportunity = opportunity;
            return this;
        }

        public Opportunity getOpportunity() {
            return opportunity;
        }
    }

    /** Where the state drawable goes. */
    public enum DrawableMode {
        LEFT(0),
        TOP(1),
        CENTER(2);

        public final int code;

        DrawableMode(int code) {
            this.code = code;
        }

        public static DrawableMode fromCode(int code) {
            for (DrawableMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return LEFT;
        }
    }

    /** Direction of a text gradient (used by the app's own gradient adjuster). */
    public enum ShaderMode {
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT,
        BOTTOM_TO_TOP
    }
}
