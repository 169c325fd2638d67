// Part of the stand-in for the Android Support Library's fragments (com.android.support:support-fragment, not served
// by Maven Central). Not a class of the real library: it is the framework fragment that carries one support Fragment.
// The framework FragmentManager adds it, puts its view in the container, shows its dialog and drives its lifecycle;
// every callback is handed on to the support Fragment. It extends the framework DialogFragment so that a support
// DialogFragment gets its dialog; for a plain support Fragment the dialog part is switched off in onCreate.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HostFragment extends android.app.DialogFragment {
    static final String KEY_CLASS = "android.support.v4.app.Fragment:class";
    static final String KEY_ARGS = "android.support.v4.app.Fragment:args";

    private Fragment owner;

    /** Used by the framework when it re-creates fragments from saved state; the support fragment is re-made then. */
    public HostFragment() {
    }

    static HostFragment create(Fragment owner) {
        HostFragment host = new HostFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CLASS, owner.getClass().getName());
        host.setArguments(args);
        host.owner = owner;
        return host;
    }

    /** The support fragment; after a re-creation by the framework it is made again from its class name. */
    Fragment owner() {
        if (owner == null) {
            Bundle args = getArguments();
            String name = args == null ? null : args.getString(KEY_CLASS);
            if (name == null) {
                throw new IllegalStateException("HostFragment without a support fragment");
            }
            try {
                Fragment f = (Fragment) Class.forName(name, true, HostFragment.class.getClassLoader()).newInstance();
                f.attachHost(this);
                owner = f;
            } catch (Exception e) {
                throw new IllegalStateException("Unable to re-create fragment " + name
                        + ": make sure it is public, static and has a public empty constructor", e);
            }
        }
        return owner;
    }

    /** The framework's default dialog (a Dialog themed by the activity), for DialogFragment.onCreateDialog. */
    Dialog frameworkDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        owner().onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(owner() instanceof DialogFragment)) {
            setShowsDialog(false);
        }
        owner().onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Fragment f = owner();
        if (f instanceof DialogFragment) {
            return ((DialogFragment) f).onCreateDialog(savedInstanceState);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return owner().onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        owner().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        owner().onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        owner().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        owner().onResume();
    }

    @Override
    public void onPause() {
        owner().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        owner().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        owner().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        owner().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        owner().onDetach();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        owner().onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        owner().onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        owner().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        owner().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        owner().onLowMemory();
    }

    @Override
    public String toString() {
        return owner == null ? super.toString() : owner.toString();
    }
}
