package com.velleza.smartrobot.fragment;

import android.content.Context;
import android.os.Bundle;

import com.velleza.smartrobot.entity.Device_Bind;

/**
 * Helper that a fragment keeps in {@link BaseFragment#listener}: BaseFragment hands its lifecycle on to
 * it, and the fragment lets it adjust its content for the app variant. Every method does nothing by
 * default; a helper overrides the ones its fragment needs.
 */
public abstract class FragmentHelper {

    private Context context;

    /** The context of the fragment's host, known from {@link #onAttach(Context)} on. */
    public Context getContext() {
        return context;
    }

    public void onAttach(Context context) {
        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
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

    /** Adjusts the fragment's content once its views exist. */
    public void refreshContent() {
    }

    /** Adjusts a view or data of the fragment identified by an id (a view id or a type number). */
    public void updateViewByType(int viewId, Object target) {
    }

    /** Shows or hides the helper's part of the content depending on whether the title is shown. */
    public void setContentVisibility(boolean showTitle) {
    }

    /** Called when the selected device bind changed (null: no device). */
    public void refreshBannerForDevice(Device_Bind bind) {
    }
}
