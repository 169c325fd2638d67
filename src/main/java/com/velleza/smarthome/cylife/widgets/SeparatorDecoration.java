/*
 * Spaces menu rows and paints grey separators in the gaps. getItemOffsets reserves dividerHeight
 * pixels below every row. onDraw fills those gaps only for the rows of the top card, and stops at
 * the row just above the last, so no line appears beside the separate final button.
 */
package com.velleza.smarthome.cylife.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int spacing;

    private CharSequence[] items;
    final DefaultMenuHost host;
    final int dividerHeight;

    SeparatorDecoration(DefaultMenuHost host, int dividerHeight, CharSequence[] items) {
        spacing = 0;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.host = host;
        this.dividerHeight = dividerHeight;
        this.items = items;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Spacing and paint colour are set on the first offset request; spacing is 0 only before
        // that.
        if (spacing == 0) {
            spacing = dividerHeight;
            dividerPaint.setColor(0xFFCCCCCC);
        }
        outRect.bottom = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // With fewer than two items nothing is drawn; with exactly two, the first child matches
        // items.length - 2 and the loop returns at once.
        if (items.length < 2) {
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // With four items, lines go under rows 0 and 1, and row 2 (items.length - 2) ends the
            // loop.
            if (parent.getChildAdapterPosition(child) == items.length - 2) {
                return;
            }
            c.drawRect(left, child.getBottom(), right, child.getBottom() + spacing,
                    dividerPaint);
        }
    }
}
