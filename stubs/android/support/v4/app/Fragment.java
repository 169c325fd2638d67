// Stand-in for android.support.v4.app.Fragment of the Android Support Library (com.android.support:support-fragment,
// not served by Maven Central). The framework fragments do the work: each support Fragment is carried by a framework
// fragment (HostFragment) that the framework FragmentManager adds, lays out in its container and drives through the
// activity's lifecycle; the host hands each callback on to this object, and the getters here read the host's state.
// (The framework Fragment can't be extended directly: its getActivity()/getFragmentManager()/getParentFragment()...
// are final and return framework types, where callers and Glide need the support types.)
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private HostFragment host;

    public Fragment() {
    }

    /** The framework fragment carrying this one, made on first use. */
    HostFragment host() {
        if (host == null) {
            host = HostFragment.create(this);
        }
        return host;
    }

    void attachHost(HostFragment host) {
        this.host = host;
    }

    /** The support fragment carried by a framework fragment, or null if it carries none. */
    static Fragment of(android.app.Fragment f) {
        return f instanceof HostFragment ? ((HostFragment) f).owner() : null;
    }

    // ---- state, read from the host ----

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host().getActivity();
    }

    public Context getContext() {
        return host().getContext();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public View getView() {
        return host().getView();
    }

    public final boolean isAdded() {
        return host().isAdded();
    }

    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()"
                    + " or this was called before onCreateView().");
        }
        return view;
    }

    public final Resources getResources() {
        return host().getResources();
    }

    public final String getString(int resId) {
        return host().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host().getString(resId, formatArgs);
    }

    public final Bundle getArguments() {
        Bundle args = host().getArguments().getBundle(HostFragment.KEY_ARGS);
        if (args != null) {
            args.setClassLoader(getClass().getClassLoader());
        }
        return args;
    }

    public void setArguments(Bundle args) {
        if (args == null) {
            host().getArguments().remove(HostFragment.KEY_ARGS);
        } else {
            host().getArguments().putBundle(HostFragment.KEY_ARGS, args);
        }
    }

    /** The manager this fragment is in (the activity's, or the parent fragment's child manager). */
    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager fm = host().getFragmentManager();
        return fm == null ? null : new FragmentManager(fm);
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host().getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return of(host().getParentFragment());
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        host().setTargetFragment(fragment == null ? null : fragment.host(), requestCode);
    }

    public final Fragment getTargetFragment() {
        return of(host().getTargetFragment());
    }

    public final int getTargetRequestCode() {
        return host().getTargetRequestCode();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        host().setUserVisibleHint(isVisibleToUser);
    }

    public void setMenuVisibility(boolean menuVisible) {
        host().setMenuVisibility(menuVisible);
    }

    // ---- requests handed on to the framework (results come back through the host) ----

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        host().requestPermissions(permissions, requestCode);
    }

    // ---- lifecycle callbacks, called by the host; subclasses override them ----

    public void onAttach(Context context) {
        Activity activity = host().getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    /** Called from onAttach(Context) with the host activity. */
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onLowMemory() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('{').append(Integer.toHexString(System.identityHashCode(this)));
        if (host != null && host.getTag() != null) {
            sb.append(" tag=").append(host.getTag());
        }
        return sb.append('}').toString();
    }
}
