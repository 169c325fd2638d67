/*
 * Caches findViewById results for each parent in a SparseArray kept as the parent's tag, so
 * repeated lookups skip the tree search.
 */
package com.velleza.smarthome.cylife.util;

import android.util.SparseArray;
import android.view.View;

import com.velleza.smarthome.cylife.R;

public class ViewHolder {

  public static <T extends View> T findViewCached(View parent, int id) {
    SparseArray<View> cacheViews = (SparseArray<View>) parent.getTag(R.id.viewholder);
    if(cacheViews == null) {
      cacheViews = new SparseArray<>();
      parent.setTag(R.id.viewholder, cacheViews);
    }
    View view = cacheViews.get(id);
    if (view == null) {
      view = parent.findViewById(id);
      // Ids that are not found are never cached, so each later call searches again.
      if (view != null)
        cacheViews.put(id, view);
    }
    return (T) view;
  }

}
