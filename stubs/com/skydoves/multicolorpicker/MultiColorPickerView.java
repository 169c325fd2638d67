/*
 * Stand-in for Multi-ColorPicker's MultiColorPickerView (com.github.skydoves:multicolorpicker; not
 * served by any registry here). Written from this app's caller: a FrameLayout whose first child is
 * an ImageView showing the palette (from the plain android:src attribute); addSelector() puts a
 * selector marker on it; touching the palette moves the selected marker there and tells that
 * marker's ColorListener the palette pixel under the finger.
 */
package com.skydoves.multicolorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skydoves.multicolorpicker.listeners.ColorListener;

import java.util.ArrayList;
import java.util.List;

public class MultiColorPickerView extends FrameLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private final ImageView palette;
    private final List<Selector> selectors = new ArrayList<>();
    private Selector selected;
    private float selectedAlpha = 1f;

    private Drawable bitmapSource;   // palette drawable the cached bitmap was made from
    private Bitmap paletteBitmap;

    public MultiColorPickerView(Context context) {
        this(context, null);
    }

    public MultiColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        palette = new ImageView(context);
        palette.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            palette.setImageDrawable(a.getDrawable(0));
            a.recycle();
        }
        addView(palette, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a marker (drawn with the drawable) that becomes the selected one. */
    public void addSelector(Drawable drawable, ColorListener listener) {
        ImageView marker = new ImageView(getContext());
        marker.setImageDrawable(drawable);
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final Selector selector = new Selector(marker, listener);
        selectors.add(selector);
        select(selector);
        // start in the middle of the palette
        marker.post(new Runnable() {
            @Override
            public void run() {
                if (!selector.moved) {
                    place(selector, getWidth() / 2f, getHeight() / 2f);
                }
            }
        });
    }

    /** Alpha of the selected marker (the others are drawn half transparent). */
    public void setSelectedAlpha(float alpha) {
        selectedAlpha = alpha;
        if (selected != null) {
            selected.marker.setAlpha(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            Selector nearest = nearest(event.getX(), event.getY());
            if (nearest != null) {
                select(nearest);
            }
        }
        int color = colorAt(event.getX(), event.getY());
        if (selected != null && Color.alpha(color) != 0) {
            selected.moved = true;
            place(selected, event.getX(), event.getY());
            if (selected.listener != null) {
                selected.listener.onColorSelected(new ColorEnvelope(color));
            }
        }
        return true;
    }

    /** The palette pixel under (x, y) of this view; 0 outside the palette. */
    private int colorAt(float x, float y) {
        Drawable d = palette.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 0;
        }
        Bitmap bitmap = paletteBitmap(d);
        float[] p = {x - palette.getLeft() - palette.getPaddingLeft(), y - palette.getTop() - palette.getPaddingTop()};
        Matrix inverse = new Matrix();
        if (!palette.getImageMatrix().invert(inverse)) {
            return 0;
        }
        inverse.mapPoints(p);
        int bx = (int) (p[0] * bitmap.getWidth() / d.getIntrinsicWidth());
        int by = (int) (p[1] * bitmap.getHeight() / d.getIntrinsicHeight());
        if (bx < 0 || by < 0 || bx >= bitmap.getWidth() || by >= bitmap.getHeight()) {
            return 0;
        }
        return bitmap.getPixel(bx, by);
    }

    private Bitmap paletteBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        if (paletteBitmap == null || bitmapSource != d) {
            paletteBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(paletteBitmap);
            android.graphics.Rect old = new android.graphics.Rect(d.getBounds());
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            d.setBounds(old);
            bitmapSource = d;
        }
        return paletteBitmap;
    }

    private void place(Selector selector, float x, float y) {
        ImageView m = selector.marker;
        m.setX(x - m.getWidth() / 2f);
        m.setY(y - m.getHeight() / 2f);
    }

    private void select(Selector selector) {
        selected = selector;
        for (Selector s : selectors) {
            s.marker.setAlpha(s == selector ? selectedAlpha : UNSELECTED_ALPHA);
        }
    }

    private Selector nearest(float x, float y) {
        Selector best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Selector s : selectors) {
            float cx = s.marker.getX() + s.marker.getWidth() / 2f;
            float cy = s.marker.getY() + s.marker.getHeight() / 2f;
            float dist = (cx - x) * (cx - x) + (cy - y) * (cy - y);
            if (dist < bestDistance) {
                bestDistance = dist;
                best = s;
            }
        }
        return best;
    }

    private static final class Selector {
        final ImageView marker;
        final ColorListener listener;
        boolean moved;

        Selector(ImageView marker, ColorListener listener) {
            this.marker = marker;
            this.listener = listener;
        }
    }
}
