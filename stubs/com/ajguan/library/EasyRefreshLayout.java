/*
 * Stand-in for EasyRefreshLayout (com.github.anzaizai:EasyRefreshLayout; not served by any registry
 * here). Written from this app's callers: a layout around one content view; pulling the content down
 * from its top shows a spinner header and, past the header height, refreshes (EasyEvent.onRefreshing);
 * in ADVANCE_MODEL a RecyclerView content that scrolls near its end asks for more (onLoadMore).
 */
package com.ajguan.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class EasyRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final long BACK_DURATION = 300;

    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private final List<EasyEvent> events = new ArrayList<>();

    private boolean enablePullToRefresh = true;
    private LoadModel loadModel = LoadModel.NONE;
    private int advanceCount;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;
    private float offset;
    private ValueAnimator animator;
    private RecyclerView watchedList;

    private final RecyclerView.OnScrollListener loadMoreWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore(recyclerView);
        }
    };

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(56);
        header = new ProgressBar(context);
        header.setIndeterminate(true);
        header.setVisibility(View.INVISIBLE);
        int size = dp(32);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (headerHeight - size) / 2;
        addView(header, lp);
        applyOffset(0);
    }

    // ---- settings ----

    public void setEnablePullToRefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    public boolean isEnablePullToRefresh() {
        return enablePullToRefresh;
    }

    public void setLoadMoreModel(LoadModel model) {
        setLoadMoreModel(model, 0);
    }

    /** @param advanceCount how many items before the end onLoadMore() fires (ADVANCE_MODEL) */
    public void setLoadMoreModel(LoadModel model, int advanceCount) {
        loadModel = model == null ? LoadModel.NONE : model;
        this.advanceCount = Math.max(0, advanceCount);
        watchContent();
    }

    public LoadModel getLoadMoreModel() {
        return loadModel;
    }

    public void addEasyEvent(EasyEvent event) {
        if (event != null && !events.contains(event)) {
            events.add(event);
        }
    }

    // ---- refresh ----

    /** Shows or hides the refreshing header; does not call the listeners. */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            refreshing = true;
            animateOffset(headerHeight, BACK_DURATION, false);
        } else {
            refreshComplete();
        }
    }

    /** Pulls the header in over duration ms, then refreshes (onRefreshing). */
    public void autoRefresh(long duration) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        animateOffset(headerHeight, duration, true);
    }

    /** Ends a refresh: the header goes back. */
    public void refreshComplete() {
        refreshing = false;
        animateOffset(0, BACK_DURATION, false);
    }

    /** Ends a load-more: the next one may fire. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    private void notifyRefreshing() {
        for (EasyEvent event : new ArrayList<>(events)) {
            event.onRefreshing();
        }
    }

    // ---- load more ----

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watchContent();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == watchedList) {
            watchedList.removeOnScrollListener(loadMoreWatcher);
            watchedList = null;
        }
    }

    private void watchContent() {
        View content = content();
        if (content instanceof RecyclerView && content != watchedList) {
            if (watchedList != null) {
                watchedList.removeOnScrollListener(loadMoreWatcher);
            }
            watchedList = (RecyclerView) content;
            watchedList.addOnScrollListener(loadMoreWatcher);
        }
    }

    private void checkLoadMore(RecyclerView list) {
        if (loadModel != LoadModel.ADVANCE_MODEL || loadingMore || refreshing) {
            return;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || list.getChildCount() == 0) {
            return;
        }
        // last item shown in the list's area
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getBottom() > 0 && child.getTop() < list.getHeight()) {
                last = Math.max(last, list.getChildAdapterPosition(child));
            }
        }
        if (last >= 0 && last >= adapter.getItemCount() - 1 - advanceCount) {
            loadingMore = true;
            for (EasyEvent event : new ArrayList<>(events)) {
                event.onLoadMore();
            }
        }
    }

    // ---- pulling ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartPull(float dy) {
        View content = content();
        return enablePullToRefresh && !refreshing && content != null
                && (animator == null || !animator.isRunning())
                && dy > touchSlop && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartPull(ev.getY() - downY)) {
                    dragging = true;
                    downY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return enablePullToRefresh && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartPull(ev.getY() - downY)) {
                    dragging = true;
                    downY += touchSlop;
                }
                if (dragging) {
                    float pulled = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                    applyOffset(Math.min(pulled, headerHeight * 2.5f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        animateOffset(headerHeight, BACK_DURATION, true);
                    } else {
                        animateOffset(0, BACK_DURATION, false);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void animateOffset(float to, long duration, final boolean notifyAtEnd) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        if (notifyAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled && refreshing) {
                        notifyRefreshing();
                    }
                }
            });
        }
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - headerHeight);
        header.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Refresh and load-more callbacks. */
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }
}
