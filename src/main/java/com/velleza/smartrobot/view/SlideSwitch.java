package com.velleza.smartrobot.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velleza.smartrobot.R;

/**
 * 滑动开关：点击切换开/关，滑块滑到另一侧，并通知 {@link SlideListener}
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void toggled(View v, boolean state);
    }

    private static final ArgbEvaluator COLOR_EVALUATOR = new ArgbEvaluator();

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor;
    private final int offColor = 0xFFD6D6D6;
    private boolean state;
    /** 滑块位置：0 在左（关），1 在右（开） */
    private float position;
    private ValueAnimator animator;
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.colorPrimary);
        thumbPaint.setColor(0xFFFFFFFF);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** 设置开关状态，不通知监听者 */
    public void setStateWithoutNoListener(boolean state) {
        if (animator != null) {
            animator.cancel();
        }
        this.state = state;
        position = state ? 1f : 0f;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        state = !state;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, state ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (listener != null) {
            listener.toggled(this, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        trackPaint.setColor((Integer) COLOR_EVALUATOR.evaluate(position, offColor, onColor));
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        float cx = getPaddingLeft() + radius + (width - 2 * radius) * position;
        canvas.drawCircle(cx, getPaddingTop() + radius, thumbRadius, thumbPaint);
    }
}
