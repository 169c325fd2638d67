/*
 * Stand-in for StickyHeadRecyclerViewAdapter, the sectioned-list adapter that came with
 * StickyItemDecoration (oubowu) in this app (no published artifact: not served; not part of the
 * upstream library). A BaseQuickAdapter over StickyHeadEntity items: each item's itemType is its
 * view type, getLayoutId(viewType) gives the layout id handed to createBaseViewHolder(parent, id),
 * and convert(holder, viewType, position, item) binds it. Items of type TYPE_STICKY_HEAD are
 * section heads: when the list has a StickyHeadContainer next to it (in the same parent), the
 * container's view is bound with convert() as the head of the section at the top of the list.
 */
package com.oubowu.stickyitemdecoration;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class StickyHeadRecyclerViewAdapter<T extends StickyHeadEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    /** View type of a section head. */
    public static final int TYPE_STICKY_HEAD = 2;

    private StickyItemDecoration mDecoration;
    private BaseViewHolder mStickyHolder;
    private int mBindingPosition;

    public StickyHeadRecyclerViewAdapter(int layoutResId) {
        super(layoutResId);
    }

    /** The layout id for items of this view type (passed to createBaseViewHolder(parent, id)). */
    public abstract int getLayoutId(int viewType);

    /** Binds an item of this view type at this data position (also used for the sticky head). */
    public abstract void convert(BaseViewHolder helper, int viewType, int position, T item);

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item == null ? 0 : item.itemType;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        mBindingPosition = position - getHeaderLayoutCount();
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected final void convert(K helper, T item) {
        convert(helper, item == null ? 0 : item.itemType, mBindingPosition, item);
    }

    @Override
    public void bindToRecyclerView(RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        attachStickyHead(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachStickyHead(recyclerView);
    }

    // Hooks a StickyItemDecoration to the list when a StickyHeadContainer sits next to it.
    private void attachStickyHead(RecyclerView recyclerView) {
        if (!(recyclerView.getParent() instanceof ViewGroup)) {
            return;
        }
        StickyHeadContainer container = findContainer((ViewGroup) recyclerView.getParent());
        if (container == null || (mDecoration != null && mDecoration.getContainer() == container)) {
            return;
        }
        mDecoration = new StickyItemDecoration(container, TYPE_STICKY_HEAD);
        mDecoration.attach(recyclerView);
    }

    private static StickyHeadContainer findContainer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof StickyHeadContainer) {
                return (StickyHeadContainer) child;
            }
            if (child instanceof ViewGroup && !(child instanceof RecyclerView)) {
                StickyHeadContainer found = findContainer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Binds the container's view as the head at this adapter position.
    void bindStickyHead(StickyHeadContainer container, int adapterPosition) {
        if (container.getChildCount() == 0) {
            return;
        }
        View headView = container.getChildAt(0);
        if (mStickyHolder == null || mStickyHolder.itemView != headView) {
            mStickyHolder = new BaseViewHolder(headView);
        }
        int position = adapterPosition - getHeaderLayoutCount();
        T item = getItem(position);
        if (item != null) {
            convert(mStickyHolder, item.itemType, position, item);
        }
    }
}
