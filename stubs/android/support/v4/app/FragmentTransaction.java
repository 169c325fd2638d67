// Stand-in for android.support.v4.app.FragmentTransaction of the Android Support Library (com.android.support:
// support-fragment, not served by Maven Central). Wraps a framework transaction: each support fragment goes in as
// its framework host, so the framework puts the fragment's view in the container and runs its lifecycle.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    /** Adds a fragment without a view container (a headless fragment, or a dialog fragment). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        ft.add(fragment.host(), FragmentManager.tag(tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ft.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment.host(), FragmentManager.tag(tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ft.remove(fragment.host());
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ft.hide(fragment.host());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ft.show(fragment.host());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ft.attach(fragment.host());
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ft.detach(fragment.host());
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        ft.addToBackStack(name);
        return this;
    }

    public int commit() {
        return ft.commit();
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }

    public void commitNowAllowingStateLoss() {
        ft.commitNowAllowingStateLoss();
    }
}
