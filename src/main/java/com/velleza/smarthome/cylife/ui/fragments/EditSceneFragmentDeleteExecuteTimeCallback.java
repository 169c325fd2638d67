package com.velleza.smarthome.cylife.ui.fragments;

import android.widget.PopupWindow;

import com.quavarel.mobile.sdk.callback.StatusCallback;

class EditSceneFragmentDeleteExecuteTimeCallback implements StatusCallback {
    final EditSceneFragmentExecuteTimeMenuListener menuListener;
    final PopupWindow popupWindow;

    EditSceneFragmentDeleteExecuteTimeCallback(final EditSceneFragmentExecuteTimeMenuListener menuListener, final PopupWindow popupWindow) {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onError(final int code, final String message) {
        this.menuListener.clickListener.fragment.mainHandler.post(new EditSceneFragmentDeleteExecuteTimeFailed(this));
    }

    @Override
    public void onFinish() {
        this.menuListener.clickListener.fragment.mainHandler.post(new EditSceneFragmentDeleteExecuteTimeSucceeded(this));
    }

    @Override
    public void onSuccess() {
        this.menuListener.clickListener.fragment.mainHandler.post(new EditSceneFragmentDeleteExecuteTimeSubmitting(this));
    }
}
