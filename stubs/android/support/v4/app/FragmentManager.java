// Stand-in for android.support.v4.app.FragmentManager of the Android Support Library (com.android.support:
// support-fragment, not served by Maven Central). Wraps a framework FragmentManager (the activity's or a fragment's
// child manager), which does the work; fragments it holds are the hosts of support fragments.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    android.app.FragmentManager framework() {
        return fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(fm.findFragmentByTag(tag(tag)));
    }

    /**
     * The framework tag of a support fragment's host: support fragments have tags of their own (a library's support
     * fragment and its framework fragment may share one, as Glide's do).
     */
    static String tag(String tag) {
        return tag == null ? null : "support:" + tag;
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(fm.findFragmentById(id));
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }

    /** True once the activity has saved its state (a commit() would then throw). */
    public boolean isStateSaved() {
        return fm.isStateSaved();
    }

    /** Wrappers of the same framework manager are equal (Glide keys a map by manager). */
    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentManager && ((FragmentManager) o).fm == fm;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fm);
    }
}
