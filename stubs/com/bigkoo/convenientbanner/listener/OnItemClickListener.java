/*
 * Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo:convenientbanner 2.1.x; not served
 * by any registry here): a tap on a banner page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** @param position index of the page in the data list */
    void onItemClick(int position);
}
