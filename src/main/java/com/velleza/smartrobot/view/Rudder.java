package com.velleza.smartrobot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleza.smartrobot.utils.PointGeometry;

/**
 * 摇杆：控件中心为摇杆原点，手指拖动摇杆头在半径 {@link #mWheelRadius} 的圆内移动，
 * 拖动时回调距原点的距离与方向角（弧度，向右为 0、向上为正），松手后摇杆头回到中心。
 * 圆盘底图由布局里的背景控件画出，这里只画摇杆头。
 */
public class Rudder extends View {

    /** 摇杆事件 */
    public static final int ACTION_RUDDER = 1;

    public interface RudderListener {
        /**
         * @param direction 事件类型，{@link #ACTION_RUDDER}
         * @param r         摇杆头到中心的距离（不超过 mWheelRadius）
         * @param angle     方向角（弧度）
         */
        void onSteeringWheelChanged(int direction, float r, float angle);

        void onTouchUp();
    }

    /** 摇杆头可移动的半径 */
    public float mWheelRadius;
    private float rudderRadius;
    private final Point center = new Point();
    private final Point rockerPosition = new Point();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tracking;
    private RudderListener listener;

    public Rudder(Context context) {
        this(context, null);
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xB3FFFFFF);
        strokePaint.setColor(0xFF5050FE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center.set(w / 2, h / 2);
        rockerPosition.set(center.x, center.y);
        float half = Math.min(w, h) / 2f;
        rudderRadius = half / 4;
        mWheelRadius = half - rudderRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(rockerPosition.x, rockerPosition.y, rudderRadius, fillPaint);
        canvas.drawCircle(rockerPosition.x, rockerPosition.y, rudderRadius, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int distance = PointGeometry.distance(center.x, center.y, event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 圆盘以外的按下不处理
                tracking = distance <= mWheelRadius + rudderRadius;
                if (tracking && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                Point touch = new Point((int) event.getX(), (int) event.getY());
                float r = Math.min(distance, mWheelRadius);
                if (distance <= mWheelRadius) {
                    rockerPosition.set(touch.x, touch.y);
                } else {
                    Point border = PointGeometry.offsetPoint(center, touch, (int) mWheelRadius);
                    rockerPosition.set(border.x, border.y);
                }
                invalidate();
                if (listener != null && distance > 0) {
                    listener.onSteeringWheelChanged(ACTION_RUDDER, r, PointGeometry.angleBetween(center, touch));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                rockerPosition.set(center.x, center.y);
                invalidate();
                if (listener != null) {
                    listener.onTouchUp();
                }
                return true;
            default:
                return tracking;
        }
    }
}
