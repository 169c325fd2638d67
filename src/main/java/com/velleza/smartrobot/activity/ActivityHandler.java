package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velleza.smartrobot.entity.Device_Bind;

/**
 * Helper that an activity keeps in {@link BaseActivity#activityHelper}: BaseActivity hands its lifecycle
 * on to it, and the activity lets it set up its views and handle the events that differ between app
 * variants. Every method does nothing by default; a helper overrides the ones its activity needs.
 */
public abstract class ActivityHandler {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Called after the activity started another one for a result. */
    public void onStartActivityForResult(Intent intent, int requestCode) {
    }

    /** Adjusts the activity's views once its content is set. */
    public void setupViews() {
    }

    /** Adjusts the activity's views once its content is set (helpers overriding this one). */
    public void initViews() {
    }

    /**
     * Handles an event on a target (a view, a drawable, a value) identified by an id (a view id, a
     * resource id or an event number) and returns the target, possibly replaced.
     */
    public <T> T handleEvent(int id, T target) {
        return target;
    }

    /** Like {@link #handleEvent}, for view events (helpers overriding this one). */
    public <T> T onViewEvent(int viewId, T target) {
        return target;
    }

    /** Called when the current device bind changed (null: no bound device). */
    public void onDeviceBound(Device_Bind bind) {
    }
}
