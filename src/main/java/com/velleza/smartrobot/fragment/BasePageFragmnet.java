/*
 * Base fragment for paged screens that keeps its root view and a log tag, offers vertical scroll
 * checks and scrolling on a RecyclerView that subclasses assign, and reports a destroyed flag
 * through FragmentDestroyStateGetter.
 */
package com.velleza.smartrobot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.carlos2927.java.memoryleakfixer.FragmentDestroyStateGetter;
import com.velleza.smartrobot.entity.PageMessage;

public class BasePageFragmnet extends Fragment implements FragmentDestroyStateGetter {
    protected String tag = "";

    protected View rootView;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Uses the runtime class, so each subclass logs under its own simple name.
        tag = this.getClass().getSimpleName();
    }


    /**
     * Never assigned in this class; until a subclass sets it, canScrollList returns false and
     * scrollListBy does nothing.
     */
    protected RecyclerView recyclerView;
    public boolean canScrollList(final int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    public void scrollListBy(final int distance, final long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, distance);
        }
    }

    public void logPageMessage(PageMessage pageMessage) {
        Log.e(tag, "onRefresh " + pageMessage.toString());
    }

    /**
     * Starts false, is set by onDestroyView, onDestroy or onDetach, and is cleared again on every
     * onResume.
     */
    private boolean destroyed;
    @Override
    public boolean isFragmentDestroyed() {
        return this.destroyed;
    }
    @Override
    public void onResume() {
        this.destroyed = false;
        super.onResume();
    }


    @Override
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.destroyed = true;
        super.onDetach();
    }
}
