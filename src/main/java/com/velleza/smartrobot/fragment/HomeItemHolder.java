/*
 * Holds the views of one home-grid cell: the item view's first child is a RippleView, and that
 * view's first child is a StatedButton.
 */
package com.velleza.smartrobot.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.view.StatedButton;

class HomeItemHolder extends RecyclerView.ViewHolder {
    RippleView rippleView;
    StatedButton itemButton;
    final HomeFragment homeFragment;

    public HomeItemHolder(HomeFragment homeFragment, View itemView) {
        super(itemView);
        this.homeFragment = homeFragment;
        // A cell layout built any other way fails here with a ClassCastException.
        rippleView = (RippleView) ((ViewGroup) itemView).getChildAt(0);
        itemButton = (StatedButton) rippleView.getChildAt(0);
    }
}
