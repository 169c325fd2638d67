package com.velleza.smartrobot.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表/网格的 item 间距：item 之间（横向与纵向）留 spaceBetween，第一行上方留 topMargin，外侧边缘不留
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spaceBetween;
    private final int topMargin;

    public EdgeSpacingDecoration(int spaceBetween, int topMargin) {
        this.spaceBetween = spaceBetween;
        this.topMargin = topMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;
        outRect.left = column * spaceBetween / spanCount;
        outRect.right = spaceBetween - (column + 1) * spaceBetween / spanCount;
        outRect.top = position < spanCount ? topMargin : spaceBetween;
    }
}
