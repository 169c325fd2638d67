/*
 * Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo:convenientbanner 2.1.x; not served
 * by any registry here): gives the layout of a banner page and makes its Holder.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    /** @param itemView the page view inflated from getLayoutId() */
    Holder createHolder(View itemView);

    int getLayoutId();
}
