// Stand-in for the Support Library's PagerAdapter (com.android.support:support-core-ui, not served on Maven
// Central). Base class of the adapters that give a ViewPager its pages; ViewPager and TabLayout observe it
// through DataSetObservers, so notifyDataSetChanged() updates pages and tab titles.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /** getItemPosition(): the item keeps its position. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition(): the item is gone from the adapter. */
    public static final int POSITION_NONE = -2;

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called before the pager changes its pages. */
    public void startUpdate(ViewGroup container) {
    }

    /** Creates the page for the given position (adding its view to the container) and returns its key. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes the page for the given position. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** Tells the adapter which item is the current page. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Called when the pager has finished changing its pages. */
    public void finishUpdate(ViewGroup container) {
    }

    /** New position of an item after notifyDataSetChanged(), POSITION_UNCHANGED or POSITION_NONE. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
