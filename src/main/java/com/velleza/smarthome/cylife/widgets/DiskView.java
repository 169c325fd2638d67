/*
 * A round direction pad: a disc cut into four 90° sectors around a center pad, with four arrow
 * marks, that reports presses and releases through DiskClickListener using the codes listed in
 * that interface. Colors and the inner radius come from a DiskConfig, with a built-in one used if
 * none is set by the first draw. onTouchEvent sets selectedSector from where the touch lands, and
 * onDraw highlights the pressed sector or pad from it. Drawing sizes everything from the canvas
 * width alone.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DiskView extends View {
    /**
     * Set on each draw from the canvas width; before the first draw it is 0, so every touch is
     * handled as outside the disc.
     */
    private float radius;
    private float innerRadius;
    private DiskConfig config;
    DiskClickListener clickListener;

    private final DiskConfig defaultConfig = new DiskConfig() {
        @Override
        public int getSectorColor(int section) {
            return 0xFF088FCB;
        }

        @Override
        public int getFillColor(int id) {
            return 0xFF25B3F1;
        }

        @Override
        public float computeInnerRadius(float radius) {
            return radius / 3;
        }

        @Override
        public int getBorderColor() {
            return 0xFFA1E2FF;
        }

        @Override
        public int getCrossColor() {
            return 0xfff0f0f0;
        }
    };

    public DiskView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDiskConfig(DiskConfig config) {
        this.config = config;
    }

    public void setDiskClickListener(DiskClickListener diskClickListener) {
        clickListener = diskClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (config == null) {
            // Once put in place, the default stays until setDiskConfig is called again.
            config = defaultConfig;
        }

        int canvasWidth = canvas.getWidth();
        // A 300 px wide canvas gives radius 148, center 150 and, with the default config, an inner
        // radius of about 49.3.
        radius = (float) (canvasWidth / 2) - 2;
        float center = canvasWidth / 2;
        innerRadius = config.computeInnerRadius(radius);
        float density = getResources().getDisplayMetrics().density;

        // background
        Paint paint = new Paint();
        paint.setColor(config.getFillColor(5));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, radius, paint);

        // sectors
        if (selectedSector >= 0 && selectedSector <= 3) {
            paint.setColor(config.getSectorColor(selectedSector));
            RectF oval = new RectF(0, 0, canvasWidth, canvasWidth);
            canvas.drawArc(oval, selectedSector * 90 - 45, 90, true, paint);
        }

        // border
        int borderColor = config.getBorderColor();
        // A border color of 0 skips the outer ring and both 45° diagonals that divide the sectors.
        if (borderColor != 0) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawCircle(center, center, radius, paint);
            float sqrt2 = (float) Math.sqrt(2);
            paint.setColor(config.getBorderColor());
            canvas.drawLine(radius - radius / sqrt2, radius - radius / sqrt2,
                    radius + radius / sqrt2, radius + radius / sqrt2,
                    paint);
            canvas.drawLine(radius - radius / sqrt2, radius + radius / sqrt2,
                    radius + radius / sqrt2, radius - radius / sqrt2,
                    paint);
        }

        // arrows
        int crossColor = config.getCrossColor();
        if (crossColor != 0) {
            paint.setColor(crossColor);
            paint.setStrokeJoin(Paint.Join.MITER);

            // Arrow tips sit one eighth of the width in from each edge, each arm reaching 12 dp
            // along both axes: width 320 puts the tips at 40 and 280.
            float top = canvasWidth / 8;
            float right = canvasWidth * 7 / 8;

            float forward = top + density * 12;
            float backward = right - density * 12;

            // left arrow
            canvas.drawLine(forward, center - density * 12, top, center, paint);
            canvas.drawLine(top, center, forward, center + density * 12, paint);

            // right arrow
            canvas.drawLine(backward, center - density * 12, right, center, paint);
            canvas.drawLine(backward, center + density * 12, right, center, paint);

            // up arrow
            canvas.drawLine(center - density * 12, forward, center, top, paint);
            canvas.drawLine(center + density * 12, forward, center, top, paint);

            // down arrow
            canvas.drawLine(center - density * 12, backward, center, right, paint);
            canvas.drawLine(center + density * 12, backward, center, right, paint);
        }

        // inner circle

        if (selectedSector == 4) {
            paint.setColor(config.getSectorColor(4));
        } else {
            paint.setColor(config.getFillColor(9));
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, innerRadius, paint);

        // The inner outline reuses the 2 dp stroke width set for the outer border.
        if (borderColor != 0) {
            paint.setColor(config.getBorderColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center, center, innerRadius, paint);
        }
    }

    /**
     * -1 none, 0-4 pressed, 5-9 released; onDraw highlights only 0-4, so a release clears the
     * highlight.
     */
    int selectedSector = -1;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX(), y = event.getY(), vx, vy;
        // Distance is measured from the point (radius, radius).
        double distance = Math.hypot(radius - x, radius - y);

        if (radius > distance) {

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                selectedSector = -1;
                if (innerRadius < distance) {
                    // Rotating the offset by 45° turns the diagonal sector borders into axes, so
                    // the signs pick the sector: straight right gives vx = vy > 0, code 0;
                    // straight down gives vx < 0 < vy, code 1.
                    vx = (float) ((x - radius) * Math.cos(Math.PI / 4) - (y - radius) * Math.sin(Math.PI / 4));
                    vy = (float) ((x - radius) * Math.sin(Math.PI / 4) + (y - radius) * Math.cos(Math.PI / 4));
                    if (vx > 0 && vy > 0) {
                        selectedSector = 0;
                    } else if (vx < 0 && vy > 0) {
                        selectedSector = 1;
                    } else if (vx < 0 && vy < 0) {
                        selectedSector = 2;
                    } else {
                        selectedSector = 3;
                    }
                } else if (distance < innerRadius) {
                    selectedSector = 4;
                }
                Log.e("click", "" + selectedSector);
                if (clickListener != null) {
                    clickListener.onDiskClick(selectedSector);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                selectedSector = -1;
                if (innerRadius < distance) {
                    vx = (float) ((x - radius) * Math.cos(Math.PI / 4) - (y - radius) * Math.sin(Math.PI / 4));
                    vy = (float) ((x - radius) * Math.sin(Math.PI / 4) + (y - radius) * Math.cos(Math.PI / 4));
                    if (vx > 0 && vy > 0) {
                        selectedSector = 5;
                    } else if (vx < 0 && vy > 0) {
                        selectedSector = 6;
                    } else if (vx < 0 && vy < 0) {
                        selectedSector = 7;
                    } else {
                        selectedSector = 8;
                    }
                } else if (distance < innerRadius) {
                    selectedSector = 9;
                }
                Log.e("click", "" + selectedSector);
                if (clickListener != null) {
                    clickListener.onDiskClick(selectedSector);
                }
            }

            // Moves inside the disc only redraw; selectedSector keeps its value.
            invalidate();
        } else {

            // Any event outside the disc, moves included, turns a held press into its release
            // code, reports it and clears the selection: pressing right then dragging out reports
            // 5, and each later outside event reports -1.
            if (selectedSector == 1) {
                selectedSector = 6;
            } else if (selectedSector == 2) {
                selectedSector = 7;
            } else if (selectedSector == 3) {
                selectedSector = 8;
            } else if (selectedSector == 0) {
                selectedSector = 5;
            } else if (selectedSector == 4) {
                selectedSector = 9;
            }

            if (clickListener != null) {
                clickListener.onDiskClick(selectedSector);
            }
            invalidate();

            selectedSector = -1;
        }

        // Every event is consumed, so the whole gesture stays with this view.
        return true;
    }

    /**
     * A border or cross color of 0 turns that layer off; getSectorColor receives the highlighted
     * part code.
     */
    public interface DiskConfig {
        int getSectorColor(int section);

        int getFillColor(int section);

        int getCrossColor();

        int getBorderColor();

        float computeInnerRadius(float radius);
    }

    public interface DiskClickListener {
        /*
         * {0|1|2|3} pressed right|down|left|up
         * {4} pressed center pad
         * {5|6|7|8} released right|down|left|up
         * {9} released center pad
         * {-1} miss
         */
        void onDiskClick(int part);
    }

}
