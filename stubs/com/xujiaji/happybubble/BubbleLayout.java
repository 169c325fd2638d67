/*
 * Stand-in for HappyBubble's BubbleLayout (com.github.xujiaji:happy-bubble; not served by any
 * registry here). Written from this app's callers: a FrameLayout drawn as a rounded "bubble" with a
 * triangular look (arrow) on its top or bottom edge and a shadow; its padding keeps the content
 * inside the bubble; a tap outside the bubble shape (on its edge area) calls OnClickEdgeListener.
 */
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    /** The edge that carries the look (arrow). */
    public enum Look {
        TOP,
        BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Region region = new Region();

    private Look look = Look.BOTTOM;
    private int lookPosition;
    private int lookWidth;
    private int lookLength;
    private int bubbleColor = Color.WHITE;
    private int bubbleRadius;
    private int bubblePadding;
    private int shadowColor = Color.GRAY;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private OnClickEdgeListener onClickEdgeListener;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // shadow layers need software drawing
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        lookWidth = dp(17);
        lookLength = dp(17);
        bubbleRadius = dp(7);
        bubblePadding = dp(8);
        shadowRadius = dp(3);
        shadowX = dp(1);
        shadowY = dp(1);
        updatePadding();
    }

    public void setLook(Look look) {
        this.look = look;
        updatePadding();
    }

    public Look getLook() {
        return look;
    }

    /** Distance (px) of the look's left side from the left edge of this layout. */
    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    public int getLookPosition() {
        return lookPosition;
    }

    public void setLookWidth(int lookWidth) {
        this.lookWidth = lookWidth;
        invalidate();
    }

    public int getLookWidth() {
        return lookWidth;
    }

    public void setLookLength(int lookLength) {
        this.lookLength = lookLength;
        updatePadding();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    public void setBubbleRadius(int radius) {
        bubbleRadius = radius;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        updatePadding();
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowX(int x) {
        shadowX = x;
        updatePadding();
    }

    public void setShadowY(int y) {
        shadowY = y;
        updatePadding();
    }

    public void setOnClickEdgeListener(OnClickEdgeListener listener) {
        onClickEdgeListener = listener;
    }

    // room for shadow, look and bubble padding around the content
    private void updatePadding() {
        int side = shadowRadius + bubblePadding;
        int top = side + (look == Look.TOP ? lookLength : 0);
        int bottom = side + (look == Look.BOTTOM ? lookLength : 0);
        setPadding(side + Math.max(0, -shadowX), top + Math.max(0, -shadowY),
                side + Math.max(0, shadowX), bottom + Math.max(0, shadowY));
        invalidate();
    }

    private void buildPath(int w, int h) {
        float inset = shadowRadius;
        rect.set(inset + Math.max(0, -shadowX), inset + Math.max(0, -shadowY),
                w - inset - Math.max(0, shadowX), h - inset - Math.max(0, shadowY));
        float top = rect.top + (look == Look.TOP ? lookLength : 0);
        float bottom = rect.bottom - (look == Look.BOTTOM ? lookLength : 0);
        float r = Math.min(bubbleRadius, Math.min(rect.width(), bottom - top) / 2);
        // keep the look between the rounded corners
        float lookLeft = Math.max(rect.left + r, Math.min(lookPosition, rect.right - r - lookWidth));
        path.reset();
        path.moveTo(rect.left + r, top);
        if (look == Look.TOP) {
            path.lineTo(lookLeft, top);
            path.lineTo(lookLeft + lookWidth / 2f, rect.top);
            path.lineTo(lookLeft + lookWidth, top);
        }
        path.lineTo(rect.right - r, top);
        path.arcTo(new RectF(rect.right - 2 * r, top, rect.right, top + 2 * r), 270, 90);
        path.lineTo(rect.right, bottom - r);
        path.arcTo(new RectF(rect.right - 2 * r, bottom - 2 * r, rect.right, bottom), 0, 90);
        if (look == Look.BOTTOM) {
            path.lineTo(lookLeft + lookWidth, bottom);
            path.lineTo(lookLeft + lookWidth / 2f, rect.bottom);
            path.lineTo(lookLeft, bottom);
        }
        path.lineTo(rect.left + r, bottom);
        path.arcTo(new RectF(rect.left, bottom - 2 * r, rect.left + 2 * r, bottom), 90, 90);
        path.lineTo(rect.left, top + r);
        path.arcTo(new RectF(rect.left, top, rect.left + 2 * r, top + 2 * r), 180, 90);
        path.close();
        region.setPath(path, new Region(0, 0, w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        buildPath(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bubbleColor);
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            buildPath(getWidth(), getHeight());
            if (!region.contains((int) event.getX(), (int) event.getY())) {
                if (onClickEdgeListener != null) {
                    onClickEdgeListener.edge();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** A tap on the layout outside the bubble shape. */
    public interface OnClickEdgeListener {
        void edge();
    }
}
