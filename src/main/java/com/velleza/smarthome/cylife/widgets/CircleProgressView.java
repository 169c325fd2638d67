/*
 * Draws a ring whose arc shows progress toward a maximum, both in milliseconds, with optional
 * countdown text, a draggable dot and listeners for changes and for the end. start() fixes an end
 * time on the elapsedRealtime clock; a main-looper handler then recomputes progress from it on
 * each tick and schedules the next, until progress reaches the maximum and finish() notifies and
 * resets. When dragable, touches on the ring set progress from their angle, pausing a running
 * timer on press and restarting it on release. Detaching stops a running timer and attaching
 * restarts it; saved state keeps the end time.
 */
package com.velleza.smarthome.cylife.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleza.smarthome.cylife.R;

public class CircleProgressView extends View {
    private int backgroundColor;
    private int progressColor;
    /**
     * Degrees; onDraw starts the arc at 360 minus this value, so 90 starts at the top and the arc
     * sweeps clockwise.
     */
    private int startAngle = 90;
    private float ringWidth = 10f;
    private Paint paint;
    /**
     * 毫秒
     */
    private long progress = 0L;
    private RectF bounds;
    private int radius;
    private float centerX;
    private float centerY;
    private int dotRadius = 0;
    private boolean complete = false;
    private float textSize = 0f;
    private boolean showText = false;
    private boolean dragable = false;
    private ProgressEndListener progressEndListener;
    private ProgressChangeListener progressChangeListener;
    private long maxProgress = 66;
    /**
     * Holds the last accepted touch progress, not an angle; -1 means no sample yet in the current
     * gesture.
     */
    private double lastAngle = -1;
    /**
     * -2 initial, -1 stopped by detach, 0 reset, 1 running, 2 paused.
     */
    private int state = -2;
    /**
     * elapsedRealtime value at which progress reaches maxProgress; -1 after finish().
     */
    private long endTimeMillis = -1L;
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateProgress();
            }
        }
    };

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(ringWidth);
        paint.setTextAlign(Paint.Align.CENTER);

        bounds = new RectF();

        // A color of 0, whether unset or given as 0, is replaced by a default.
        if (backgroundColor == 0) {
            backgroundColor = 0xFF0000FF;
        }
        if (progressColor == 0) {
            progressColor = 0xFFFF0000;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        final int count = typedArray.length();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.CircleProgressView_cpv_background_color) {
                backgroundColor = typedArray.getColor(attr, backgroundColor);
            } else if (attr == R.styleable.CircleProgressView_cpv_progress_color) {
                progressColor = typedArray.getColor(attr, progressColor);
            } else if (attr == R.styleable.CircleProgressView_cpv_ring_width) {
                ringWidth = typedArray.getDimension(attr, ringWidth);
            } else if (attr == R.styleable.CircleProgressView_cpv_text_size) {
                textSize = typedArray.getDimension(attr, textSize);
                showText = textSize != 0f;
            } else if (attr == R.styleable.CircleProgressView_cpv_dragable) {
                dragable = typedArray.getBoolean(attr, dragable);
            } else if (attr == R.styleable.CircleProgressView_cpv_dot_radius) {
                dotRadius = Math.round(typedArray.getDimension(attr, dotRadius));
            } else if (attr == R.styleable.CircleProgressView_cpv_progress_start_angle) {
                startAngle = typedArray.getInt(attr, startAngle);
                // For example 450 becomes 90; a negative value stays negative.
                startAngle %= 360;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + contentWidth / 2;
        centerY = getPaddingTop() + contentHeight / 2;

        int ringWidthHalf = (int) (ringWidth / 2f);
        // Radius leaves room for the larger of the dot and half the ring: content 200x180 with
        // ring 10 and dot 8 gives 90 - 8 = 82.
        radius = Math.min(contentWidth, contentHeight) / 2 - Math.max(dotRadius, ringWidthHalf);

        bounds = new RectF();
        bounds.left = centerX - radius;
        bounds.top = centerY - radius;
        bounds.right = centerX + radius;
        bounds.bottom = centerY + radius;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                final boolean inRing = isInRing(x, y);
                // Returning false for a press off the ring means this view receives none of that
                // gesture's later events.
                if (!inRing) {
                    return false;
                }

                // A running timer is paused; with no break the press falls through and sets
                // progress just like a move.
                if (inRing && state == 1) {
                    pause();
                }
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateProgressByTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastAngle = -1;
                // Only a timer paused by the press resumes; start() recomputes the end time from
                // the dragged progress.
                if (state == 2) {
                    start();
                }
                if (progressChangeListener != null) {
                    // Called on every release or cancel, even when progress did not change.
                    progressChangeListener.onProgressChanged(progress, maxProgress);
                }
                break;
        }
        return true;
    }

    /**
     * 判断触摸点是否跟圆环区域
     *
     * @param x 触摸点X
     * @param y 触摸点Y
     * @return 是否触在圆环区域
     */
    private boolean isInRing(float x, float y) {
        double distance = Math.hypot(Math.abs(x - centerX), Math.abs(y - centerY));
        // Accepts a band wider than the ring: with radius 100 and ring width 10, distances 75 to
        // 125 count.
        return distance >= radius * 0.8f - ringWidth / 2f
                && distance <= radius * 1.2f + ringWidth / 2f;
    }

    private void updateProgressByTouch(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        // atan2 divided by pi gives -1..1 half-turns; adding 2 and taking mod 2 maps that to 0..2,
        // measured clockwise from the right since screen y points down.
        double rate = (Math.atan2(dy, dx)/Math.PI + 2) % 2;
        // Shifts by the start angle and scales two half-turns to maxProgress: with startAngle 90,
        // a touch straight above the center gives 1.5 + 0.5 = 2, mod 2 = 0, and one straight below
        // gives 0.5 + 0.5 = 1, that is maxProgress/2.
        long touchProgress = (int) ((rate + startAngle/180f) % 2 * maxProgress / 2);

        if (lastAngle != -1) {
            // A sample more than a fifth of maxProgress away from the last accepted one is
            // dropped, so crossing the start point, where the value wraps between near 0 and near
            // max, does not make the ring jump.
            if (Math.abs(touchProgress - lastAngle) > maxProgress * 0.2f) {
                return;
            }
        }

        progress = touchProgress;
        lastAngle = progress;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // background
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        canvas.drawArc(bounds, 0f, 360f, false, paint);

        // progress

        if (complete) {
            // When complete, only the background ring is drawn.
            return;
        }

        float currentAngle = 360f * progress / maxProgress;
        paint.setColor(progressColor);
        // Negative progress sweeps nothing; the start matches getPointOnArc, since 360 -
        // startAngle and -startAngle point the same way.
        canvas.drawArc(bounds, 360-startAngle, Math.max(0, 360f * progress / maxProgress), false, paint);

        // dot
        if (dotRadius != 0 && dragable) {
            paint.setStyle(Paint.Style.FILL);
            PointF pointOnArc = getPointOnArc(centerX, centerY, radius, currentAngle);
            canvas.drawCircle(pointOnArc.x, pointOnArc.y, dotRadius, paint);
        }

        // text
        if (showText) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            // Remaining whole seconds rounded up: max 60000 and progress 58500 show 2.
            int time = (int) Math.ceil((maxProgress - progress) / 1000f);
            String text = String.valueOf(time);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Ascent is negative and larger in size than descent, so subtracting half the sum
            // centers the digits vertically on centerY.
            float textHeight = (fontMetrics.ascent + fontMetrics.descent);
            canvas.drawText(text, centerX, centerY - textHeight / 2, paint);
        }
    }

    public PointF getPointOnArc(float centerX, float centerY, float radius, float angle) {
        float x = centerX;
        float y = centerY;
        // Each branch below yields (cos, sin) of rotateAngle in screen coordinates with y
        // downward; startAngle 90 and angle 180 give rotateAngle 90, a point straight below the
        // center.
        float rotateAngle = angle - startAngle;
        float arc = (float) (rotateAngle * Math.PI / 180);
        if (rotateAngle < 90) {
            x += (float) Math.cos(arc) * radius;
            y += (float) Math.sin(arc) * radius;
        } else if (rotateAngle == 90) {
            y += radius;
        } else if (rotateAngle > 90 && rotateAngle < 180) {
            arc = (float) ((180 - rotateAngle) * Math.PI / 180);
            x -= (float) Math.cos(arc) * radius;
            y += (float) Math.sin(arc) * radius;
        } else if (rotateAngle == 180) {
            x -= radius;
        } else if (rotateAngle > 180 && rotateAngle < 270) {
            arc = (float) ((rotateAngle - 180) * Math.PI / 180);
            x -= (float) Math.cos(arc) * radius;
            y -= (float) Math.sin(arc) * radius;
        } else if (rotateAngle == 270) {
            y -= radius;
        } else {
            arc = (float) ((360 - rotateAngle) * Math.PI / 180);
            x += (float) Math.cos(arc) * radius;
            y -= (float) Math.sin(arc) * radius;
        }
        return new PointF(x, y);
    }

    private void updateProgress() {
        // Ticks arriving after pause, reset or detach are ignored.
        if (state != 1) {
            return;
        }
        // Elapsed equals max minus the time left: max 60000 with 10500 ms left gives 49500.
        progress = maxProgress - (endTimeMillis - SystemClock.elapsedRealtime());
        if (progress >= maxProgress) {
            finish();
        } else {
            // The next tick lands when the remaining time crosses a whole second: 10500 ms left
            // waits 500 ms, so the rounded-up seconds change on time; an exact multiple gives a 0
            // ms delay.
            long time = (maxProgress - progress) % 1000;
            timerHandler.sendEmptyMessageDelayed(0, time);
        }
        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        // Only the end time comes from the bundle; the nested superclass state is passed on.
        endTimeMillis = bundle.getLong("end_time_millis");
        Parcelable instanceStatus = bundle.getParcelable("instance_status");
        super.onRestoreInstanceState(instanceStatus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a timer stopped by detach restarts; start() counts from the progress reached at the
        // last tick, so time spent detached is not counted.
        if (this.state == -1) {
            start();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putLong("end_time_millis", endTimeMillis);
        bundle.putParcelable("instance_status", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // only a running timer stops here, to start again when attached
        if (this.state == 1) {
            disable();
        }
    }

    public void setProgressCurrent(long progress) {
        // Changing progress stops a running timer, and start() must be called again.
        if (this.state == 1) {
            reset();
        }
        this.progress = progress;
    }

    public void setProgressMax(long progressMax) {
        if (this.state == 1) {
            reset();
        }
        this.maxProgress = progressMax;
    }

    public void start() {
        if (this.state == 1) {
            return;
        }
        this.state = 1;
        // Progress already past the maximum marks the ring complete, so onDraw draws only the
        // background.
        this.complete = this.progress > this.maxProgress;
        // Max 60000 with progress 15000 ends 45000 ms from now.
        this.endTimeMillis = SystemClock.elapsedRealtime() + this.maxProgress - this.progress;
        timerHandler.sendEmptyMessage(0);
    }

    public void pause() {
        // The end time is kept, but resuming through start() recomputes it from progress.
        this.state = 2;
        timerHandler.removeMessages(0);
    }

    public void reset() {
        this.state = 0;
        timerHandler.removeMessages(0);
    }

    private void disable() {
        this.state = -1;
        timerHandler.removeMessages(0);
    }

    private void finish() {
        // The listener runs while state is still 1; reset() follows it.
        this.endTimeMillis = -1L;
        if (progressEndListener != null) {
            progressEndListener.onProgressEnd();
        }
        reset();
    }

    public void setProgressEndListener(ProgressEndListener progressEndListener) {
        this.progressEndListener = progressEndListener;
    }

    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    public interface ProgressEndListener {
        void onProgressEnd();
    }

    public interface ProgressChangeListener {
        void onProgressChanged(float current, float max);
    }
}
