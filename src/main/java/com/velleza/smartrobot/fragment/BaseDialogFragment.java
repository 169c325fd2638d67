package com.velleza.smartrobot.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.SparseArray;
import android.view.View;

/**
 * Base of the app's dialog fragments: they hand their result to a {@link BindResultListener} (the host
 * activity, which passes it on to the fragment the dialog was shown for, see {@link #getTargetFragment()}).
 */
public class BaseDialogFragment extends AppCompatDialogFragment {

    /** Receives the result of a dialog: the dialog, its request code and the result values. */
    public interface BindResultListener {
        void onDialogResult(BaseDialogFragment dialogFragment, int requestCode, Object... args);
    }

    protected BindResultListener bindResultListener;

    private final SparseArray<View> viewCache = new SparseArray<>();

    /** The view with the id in the dialog's content (null without content); kept until the content is gone. */
    public View getCachedView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /** Shows a dialog of the class for a fragment, which becomes the dialog's target fragment. */
    public static void show(Fragment host, Class<? extends BaseDialogFragment> dialogClass, Bundle args) {
        BaseDialogFragment dialog = create(dialogClass, args);
        if (dialog != null) {
            dialog.setTargetFragment(host, 0);
            showIn(host.getFragmentManager(), dialog);
        }
    }

    /** Shows a dialog of the class for an activity. */
    public static void show(FragmentActivity host, Class<? extends BaseDialogFragment> dialogClass, Bundle args) {
        BaseDialogFragment dialog = create(dialogClass, args);
        if (dialog != null) {
            showIn(host.getSupportFragmentManager(), dialog);
        }
    }

    private static BaseDialogFragment create(Class<? extends BaseDialogFragment> dialogClass, Bundle args) {
        try {
            BaseDialogFragment dialog = dialogClass.newInstance();
            if (args != null) {
                dialog.setArguments(args);
            }
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void showIn(FragmentManager fragmentManager, DialogFragment dialog) {
        if (fragmentManager != null) {
            dialog.show(fragmentManager, dialog.getClass().getSimpleName());
        }
    }
}
