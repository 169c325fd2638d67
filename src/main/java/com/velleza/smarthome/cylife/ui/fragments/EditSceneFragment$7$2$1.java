package com.velleza.smarthome.cylife.ui.fragments;

import android.widget.PopupWindow;

import com.quavarel.mobile.sdk.callback.StatusCallback;

class EditSceneFragment$7$2$1 implements StatusCallback {
    final EditSceneFragment$7$2 outer;
    final PopupWindow window;

    EditSceneFragment$7$2$1(final EditSceneFragment$7$2 editSceneFragment$7$2, final PopupWindow val$window) {
        this.outer = editSceneFragment$7$2;
        this.window = val$window;
    }

    @Override
    public void onError(final int n, final String s) {
        this.outer.this$0.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x2(this));
    }

    @Override
    public void onFinish() {
        this.outer.this$0.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x3(this));
    }

    @Override
    public void onSuccess() {
        this.outer.this$0.this$0.mainHandler.post(new EditSceneFragmentClosure7x2x1x1(this));
    }
}
