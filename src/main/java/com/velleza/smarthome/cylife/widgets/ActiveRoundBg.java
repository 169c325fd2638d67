/*
 * Draws a filled circle that grows in 20 steps from half the inner size to half the view's smaller
 * side, then starts over, for as long as running is set. Each onDraw queues a message 20 ms ahead
 * on a main-looper handler, and each message advances step and invalidates, so drawing and
 * stepping drive each other. The detached flag stops both the queueing and the stepping between
 * detach and the next attach.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velleza.smarthome.cylife.R;

public class ActiveRoundBg extends View {
    private boolean detached;
    private final int startValue = 0;
    private int maxSize;
    private int step;
    private int innerRoundSize;
    private int roundColor;
    private Paint paint;
    private Rect bounds;

    private boolean running;
    private Handler animHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && !detached) {
                // step cycles 0 to 19; after 19 comes 0.
                step = (step + 1) % 20;
                invalidate();
            }
        }
    };

    public ActiveRoundBg(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActiveRoundBg);
        int count = typedArray.getIndexCount();
        // An attribute left out keeps its field at 0, so the color then defaults to fully
        // transparent.
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.ActiveRoundBg_innerRoundSize) {
                innerRoundSize = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.ActiveRoundBg_roundColor) {
                roundColor = typedArray.getColor(attr, 0xFFFF0000);
            }
        }
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        bounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        maxSize = height < width ? height : width;
        // The inner size is clamped so the circle never starts larger than it ends.
        this.innerRoundSize = this.innerRoundSize > maxSize ? (int) maxSize : this.innerRoundSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running) {
            // Radius goes linearly from innerRoundSize/2 at step 0 to maxSize/2 at step 19; with
            // inner 20 and maxSize 100 that is 10, then 40/19 more per step, reaching 50.
            float v = innerRoundSize / 2f + (maxSize - innerRoundSize) / 2f / 19 * step;
            canvas.drawCircle(getMeasuredWidth()/2f, getMeasuredHeight()/2f, v, paint);

            if (!detached) {
                // Clearing first keeps at most one tick pending when several draws occur before it
                // fires.
                animHandler.removeMessages(0);
                animHandler.sendEmptyMessageDelayed(0, 20);
            }
        } else {
            animHandler.removeMessages(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        animHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Both starting and stopping restart the growth at the smallest circle.
        this.step = startValue;
        invalidate();
    }
}
