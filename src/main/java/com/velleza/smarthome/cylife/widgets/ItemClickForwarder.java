/*
 * Forwards adapter row clicks to the menu's listener with the host's popup and the clicked
 * position; the popup is not dismissed here, so closing it is left to the listener.
 */
package com.velleza.smarthome.cylife.widgets;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

class ItemClickForwarder implements BaseQuickAdapter.OnItemClickListener {
    final DefaultMenuHost host;
    final BottomMenu.OnMenuItemClickListener listener;

    ItemClickForwarder(DefaultMenuHost host, BottomMenu.OnMenuItemClickListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // With a null listener, row clicks do nothing.
        if (listener != null) {
            listener.onItemSelected(host.popupWindow, position);
        }
    }
}
