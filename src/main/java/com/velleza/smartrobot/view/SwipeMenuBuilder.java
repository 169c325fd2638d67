package com.velleza.smartrobot.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * 列表项的左滑菜单：把 item 的内容 View 包进 {@link SwipeMenuLayout}，右侧藏着两个菜单按钮
 * （R.id.right_menu_1 “删除”、R.id.right_menu_2 “更多”），左滑露出，点按钮后收起。
 * <pre>
 * view = new SwipeMenuBuilder().setContentView(view).build().getSwipeMenuLayout();
 * SwipeMenuBuilder.getSwipeMenuBuilder(holder.itemView).setOnClickListener(R.id.right_menu_1, listener);
 * </pre>
 */
public class SwipeMenuBuilder {
    private View contentView;
    private SwipeMenuLayout swipeMenuLayout;

    public SwipeMenuBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public SwipeMenuBuilder build() {
        Context context = contentView.getContext();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.addView(createMenuButton(context, R.id.right_menu_2, R.string.more, 0xFFC7C7CC));
        menu.addView(createMenuButton(context, R.id.right_menu_1, R.string.delete, 0xFFF84E4E));
        swipeMenuLayout = new SwipeMenuLayout(context, this);
        swipeMenuLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeMenuLayout.addView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    private static TextView createMenuButton(Context context, int id, int textRes, int color) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        int padding = DensityUtils.dpToPx(context, 20f);
        button.setPadding(padding, 0, padding, 0);
        button.setMinWidth(DensityUtils.dpToPx(context, 72f));
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** 包着内容与菜单的 View，作为列表项使用 */
    public SwipeMenuLayout getSwipeMenuLayout() {
        return swipeMenuLayout;
    }

    /** 列表项（{@link #getSwipeMenuLayout()}）所属的 builder，不是左滑菜单项时为 null */
    public static SwipeMenuBuilder getSwipeMenuBuilder(View itemView) {
        return itemView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) itemView).builder : null;
    }

    public void setVisibility(int menuId, boolean visible) {
        View menuButton = swipeMenuLayout.findViewById(menuId);
        if (menuButton != null) {
            menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 菜单按钮的点击：先收起菜单再回调 */
    public void setOnClickListener(int menuId, final View.OnClickListener listener) {
        View menuButton = swipeMenuLayout.findViewById(menuId);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeMenuLayout.close(false);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * 左滑露出右侧菜单的容器：第一个子 View 是内容（占满宽度），第二个是菜单（紧接在内容右边）
     */
    public static class SwipeMenuLayout extends ViewGroup {
        /** 同时只打开一个 */
        private static SwipeMenuLayout openedLayout;

        final SwipeMenuBuilder builder;
        private final Scroller scroller;
        private final int touchSlop;
        private boolean swipeEnable = true;
        private float downX;
        private float downY;
        private float lastX;
        private boolean dragging;

        SwipeMenuLayout(Context context, SwipeMenuBuilder builder) {
            super(context);
            this.builder = builder;
            scroller = new Scroller(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void setSwipeEnable(boolean swipeEnable) {
            this.swipeEnable = swipeEnable;
            if (!swipeEnable) {
                close(false);
            }
        }

        private int menuWidth() {
            return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            if (getChildCount() > 1) {
                getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            View content = getChildAt(0);
            if (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height) {
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            content.layout(0, 0, width, height);
            if (getChildCount() > 1) {
                View menu = getChildAt(1);
                menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    if (openedLayout != null && openedLayout != this) {
                        openedLayout.close(true);
                    }
                    // 菜单打开时点内容区：收起菜单，不把点击交给内容
                    return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                case MotionEvent.ACTION_MOVE:
                    return startDragIfNeeded(ev);
                default:
                    return false;
            }
        }

        /** 横向移动超过阈值时开始拖动 */
        private boolean startDragIfNeeded(MotionEvent ev) {
            float dx = ev.getX() - downX;
            if (!dragging && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getX();
                    downY = ev.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging || startDragIfNeeded(ev)) {
                        int target = (int) (getScrollX() + lastX - ev.getX());
                        scrollTo(Math.max(0, Math.min(target, menuWidth())), 0);
                        lastX = ev.getX();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (getScrollX() > menuWidth() / 2) {
                            open();
                        } else {
                            close(true);
                        }
                    } else {
                        close(true);
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    close(true);
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }

        private void open() {
            openedLayout = this;
            scroller.startScroll(getScrollX(), 0, menuWidth() - getScrollX(), 0, 200);
            invalidate();
        }

        void close(boolean animate) {
            if (openedLayout == this) {
                openedLayout = null;
            }
            scroller.forceFinished(true);
            if (animate) {
                scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
                invalidate();
            } else {
                scrollTo(0, 0);
            }
        }

        @Override
        public void computeScroll() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidateOnAnimation();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            if (openedLayout == this) {
                openedLayout = null;
            }
            super.onDetachedFromWindow();
        }
    }
}
