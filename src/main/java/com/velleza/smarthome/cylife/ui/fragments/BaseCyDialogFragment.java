/*
 * Dialog fragment base that answers isFragmentDestroyed for FragmentDestroyStateGetter. The flag
 * is cleared on each resume and set in onDestroy, where the kept dialog reference is also dropped.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.carlos2927.java.memoryleakfixer.FragmentDestroyStateGetter;

public class BaseCyDialogFragment extends AppCompatDialogFragment implements FragmentDestroyStateGetter {
    private Dialog dialog;
    private boolean fragmentDestroyed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Holds the dialog the superclass built, but only until onDestroy.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentDestroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentDestroyed = true;
        dialog = null;
    }

    @Override
    public boolean isFragmentDestroyed() {
        return fragmentDestroyed;
    }
}
