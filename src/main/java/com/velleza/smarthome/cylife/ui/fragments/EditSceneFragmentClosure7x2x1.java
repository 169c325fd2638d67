package com.velleza.smarthome.cylife.ui.fragments;

import android.widget.PopupWindow;

import com.quavarel.mobile.sdk.callback.StatusCallback;

class EditSceneFragmentClosure7x2x1 implements StatusCallback {
    final EditSceneFragment$7$2 this$2;
    final PopupWindow val$popupWindow;

    EditSceneFragmentClosure7x2x1(final EditSceneFragment$7$2 this$2, final PopupWindow val$popupWindow) {
        this.this$2 = this$2;
        this.val$popupWindow = val$popupWindow;
    }

    @Override
    public void onError(final int n, final String s) {
        this.this$2.this$1.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x2(this));
    }

    @Override
    public void onFinish() {
        this.this$2.this$1.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x3(this));
    }

    @Override
    public void onSuccess() {
        this.this$2.this$1.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x1(this));
    }
}
