/*
 * Stand-in for ConvenientBanner's Holder (com.bigkoo:convenientbanner 2.1.x; not served by any
 * registry here): the view holder of one banner page; initView() finds the page's views once,
 * updateUI() shows one data item.
 */
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    private boolean viewInitialized;

    public Holder(View itemView) {
        super(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);

    /**
     * Used by the banner: runs initView() once, after the holder is fully constructed (so field
     * initializers of subclasses can't undo it), then updateUI().
     */
    public final void bindData(T data) {
        if (!viewInitialized) {
            viewInitialized = true;
            initView(itemView);
        }
        updateUI(data);
    }
}
