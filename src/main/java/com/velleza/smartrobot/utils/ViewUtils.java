package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.velleza.smartrobot.R;

public class ViewUtils {
    public static <T extends View> T findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findView(View view, int id) {

        return view.findViewById(id);
    }

    /**
     * 带Cache的getView方法 Method for getting easy access to all GUI component in a ViewHolder pattern.
     * After the first call, all subsequent call to the same Gui Component is
     * faster.<br>
     * If the GUI comp. is not found, it returns null.<br>
     *
     * @param view Is the main ViewHoder View i.e R.layout.main_list_item
     * @param id   Is the layout id R.id.imageView
     * @return Small version of {@link Activity#findViewById(int)}
     */
    public static class ViewHolder {
        /**
         * Caches child lookups in a SparseArray stored in the view's tag under R.id.viewholder, so
         * repeated calls skip findViewById. Ids that are not found are not cached and are searched
         * again on every call. Entries are never cleared, so an id must keep pointing to the same
         * child.
         */
        public static <T extends View> T findCachedView(View view, int id) {
            @SuppressWarnings("unchecked")
            SparseArray<View> cache = (SparseArray<View>) view.getTag(R.id.viewholder);
            if (cache == null) {
                cache = new SparseArray<>();
                view.setTag(R.id.viewholder, cache);
            }

            View childView = cache.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                if (childView != null) {

                    cache.put(id, childView);
                }
            }
            // Unchecked cast: asking for the wrong T fails with ClassCastException at the caller.
            return (T) childView;
        }

    }

}
