package com.velleza.smartrobot.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的分割线：每个 item 下方留出 dividerHeight，并以 dividerPaint 的颜色画线
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 分割线左侧缩进 */
    private int margin;
    /** 分割线两侧的留白 */
    private int dividerPadding;
    private boolean drawLastDivider = true;

    public ColorDividerDecoration(int dividerHeight, int color) {
        this.dividerHeight = dividerHeight;
        dividerPaint.setColor(color);
    }

    public ColorDividerDecoration setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public ColorDividerDecoration setDividerPadding(int dividerPadding) {
        this.dividerPadding = dividerPadding;
        return this;
    }

    public ColorDividerDecoration setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
        return this;
    }

    public Paint getDividerPaint() {
        return dividerPaint;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, parent.getChildAdapterPosition(view))) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin + dividerPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - dividerPadding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(left, top, right, top + dividerHeight, dividerPaint);
        }
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        return drawLastDivider || adapter == null || position < adapter.getItemCount() - 1;
    }
}
