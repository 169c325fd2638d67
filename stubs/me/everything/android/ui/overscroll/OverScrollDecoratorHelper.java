/*
 * Stand-in for overscroll-decor (me.everything:overscroll-decor-android 1.0.x, support-library
 * line: not served; the served 1.1.1 takes the AndroidX RecyclerView). A real but simple iOS-like
 * bounce: when the list is dragged on past its first or last item, it follows the finger at a third
 * of the distance (translationY, or translationX for horizontal lists) and springs back to 0 on
 * release. The touch events still all reach the list, so its scrolling and clicks are unchanged.
 */
package me.everything.android.ui.overscroll;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private static final float DRAG_RATIO = 1f / 3f;
    private static final long BOUNCE_BACK_MS = 300;

    /** Adds the bounce effect to the list, for the given orientation. */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new BounceTouchListener(recyclerView, orientation == ORIENTATION_HORIZONTAL));
    }

    private static final class BounceTouchListener implements View.OnTouchListener {
        private final RecyclerView list;
        private final boolean horizontal;
        private long downTime = -1; // down time of the gesture being followed
        private float last;       // last raw coordinate along the axis
        private float start;      // raw coordinate where the over-scroll began
        private boolean overScrolling;
        private ObjectAnimator bounceBack;

        BounceTouchListener(RecyclerView list, boolean horizontal) {
            this.list = list;
            this.horizontal = horizontal;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float raw = horizontal ? event.getRawX() : event.getRawY();
            if (event.getDownTime() != downTime) {
                // a new gesture (its DOWN may have gone to a child before the list took over)
                downTime = event.getDownTime();
                if (bounceBack != null) {
                    bounceBack.cancel();
                }
                last = raw;
                overScrolling = false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float delta = raw - last;
                    last = raw;
                    if (!overScrolling) {
                        if ((delta > 0 && atStart()) || (delta < 0 && atEnd())) {
                            overScrolling = true;
                            start = raw - delta;
                        }
                    }
                    if (overScrolling) {
                        float offset = (raw - start) * DRAG_RATIO;
                        float current = translation();
                        if ((current > 0 && offset < 0) || (current < 0 && offset > 0)) {
                            // dragged back past the resting place: normal scrolling again
                            offset = 0;
                            overScrolling = false;
                        }
                        setTranslation(offset);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overScrolling = false;
                    if (translation() != 0) {
                        bounceBack = ObjectAnimator.ofFloat(list, horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, 0f);
                        bounceBack.setDuration(BOUNCE_BACK_MS);
                        bounceBack.setInterpolator(new DecelerateInterpolator());
                        bounceBack.start();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private float translation() {
            return horizontal ? list.getTranslationX() : list.getTranslationY();
        }

        private void setTranslation(float value) {
            if (horizontal) {
                list.setTranslationX(value);
            } else {
                list.setTranslationY(value);
            }
        }

        // The first item is shown whole at the start edge (or there are no items).
        private boolean atStart() {
            int count = list.getChildCount();
            if (count == 0) {
                return true;
            }
            int edge = horizontal ? list.getPaddingLeft() : list.getPaddingTop();
            for (int i = 0; i < count; i++) {
                View child = list.getChildAt(i);
                if (list.getChildAdapterPosition(child) == 0) {
                    return (horizontal ? child.getLeft() : child.getTop()) >= edge;
                }
            }
            return false;
        }

        // The last item is shown whole at the end edge (or there are no items).
        private boolean atEnd() {
            int count = list.getChildCount();
            RecyclerView.Adapter adapter = list.getAdapter();
            if (count == 0 || adapter == null) {
                return true;
            }
            int last = adapter.getItemCount() - 1;
            int edge = horizontal ? list.getWidth() - list.getPaddingRight() : list.getHeight() - list.getPaddingBottom();
            for (int i = 0; i < count; i++) {
                View child = list.getChildAt(i);
                if (list.getChildAdapterPosition(child) == last) {
                    return (horizontal ? child.getRight() : child.getBottom()) <= edge;
                }
            }
            return false;
        }
    }
}
