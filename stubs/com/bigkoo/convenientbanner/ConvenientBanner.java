/*
 * Stand-in for ConvenientBanner 2.1.x (com.bigkoo:convenientbanner; not served by any registry here).
 * Written from this app's callers: a horizontal RecyclerView (field "viewPager", which the app reads
 * by reflection) showing one page per data item through a CBViewHolderCreator; a swipe moves one
 * page, pages can loop (a copy of the last page before the first and of the first after the last;
 * landing on a copy jumps to the page it copies), turn automatically at a given interval (paused
 * while touched), report taps, and a row of dots at the bottom shows the current page.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    private RecyclerView viewPager;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicator;
    private final PageAdapter adapter = new PageAdapter();

    private final List<T> data = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;
    private int currentPosition;   // adapter position of the shown page
    private float downX;
    private int downPosition;
    private boolean touching;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning || data.size() < 2) {
                return;
            }
            if (!canLoop && currentPosition >= data.size() - 1) {
                viewPager.scrollToPosition(0);
                setCurrent(0);
            } else {
                viewPager.smoothScrollBy(pageWidth(), 0);
            }
            postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapToNearestPage();
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
    }

    // ---- pages ----

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        data.clear();
        if (datas != null) {
            data.addAll(datas);
        }
        adapter.notifyDataSetChanged();
        buildIndicator();
        int start = startPosition(0);
        viewPager.scrollToPosition(start);
        setCurrent(start);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return this;
        }
        int page = realPosition(currentPosition);
        this.canLoop = canLoop;
        adapter.notifyDataSetChanged();
        int position = startPosition(page);
        viewPager.scrollToPosition(position);
        setCurrent(position);
        return this;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    // ---- auto turning ----

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public boolean isTurning() {
        return turning;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
            downX = ev.getX();
            downPosition = currentPosition;
            touching = true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (touching && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            float dx = ev.getX() - downX;
            int threshold = Math.max(dp(24), pageWidth() / 8);
            int target = downPosition;
            if (dx < -threshold) {
                target++;
            } else if (dx > threshold) {
                target--;
            }
            // one page per swipe: the list's own fling is replaced by a move to the target page
            viewPager.stopScroll();
            touching = false;
            scrollToAdapterPosition(target);
            if (turning) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, autoTurningTime);
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    // ---- positions ----

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    // looping: [copy of last page] pages... [copy of first page]
    private int count() {
        return looping() ? data.size() + 2 : data.size();
    }

    private int realPosition(int adapterPosition) {
        if (data.isEmpty()) {
            return 0;
        }
        int page = looping() ? adapterPosition - 1 : adapterPosition;
        return ((page % data.size()) + data.size()) % data.size();
    }

    // adapter position that shows page "page"
    private int startPosition(int page) {
        page = Math.max(0, Math.min(page, data.size() - 1));
        return looping() ? page + 1 : page;
    }

    private int pageWidth() {
        return viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
    }

    private void scrollToAdapterPosition(int position) {
        int count = count();
        if (count == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            int dx = view.getLeft() - viewPager.getPaddingLeft();
            if (dx != 0) {
                viewPager.smoothScrollBy(dx, 0);
            } else {
                setCurrent(position);
            }
        } else {
            viewPager.scrollToPosition(position);
            setCurrent(position);
        }
    }

    private void snapToNearestPage() {
        if (touching) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        View view = layoutManager.findViewByPosition(first);
        if (view == null) {
            return;
        }
        int left = view.getLeft() - viewPager.getPaddingLeft();
        if (left == 0) {
            setCurrent(first);
        } else {
            int target = -left > view.getWidth() / 2 ? first + 1 : first;
            scrollToAdapterPosition(target);
        }
    }

    private void setCurrent(int position) {
        if (looping() && (position == 0 || position == data.size() + 1)) {
            // on a copy: show the page it copies instead
            position = startPosition(realPosition(position));
            viewPager.scrollToPosition(position);
        }
        currentPosition = position;
        int page = realPosition(position);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground())
                    .setColor(i == page ? Color.WHITE : 0x80FFFFFF);
        }
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (data.size() < 2) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext())
                    .inflate(holderCreator.getLayoutId(), parent, false);
            // every page fills the banner
            page.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return holderCreator.createHolder(page);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(Holder holder, int position) {
            final int page = realPosition(position);
            holder.bindData(data.get(page));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(page);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return holderCreator == null ? 0 : count();
        }
    }
}
