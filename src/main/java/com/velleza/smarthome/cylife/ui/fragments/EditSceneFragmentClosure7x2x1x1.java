package com.velleza.smarthome.cylife.ui.fragments;

import com.velleza.smarthome.cylife.R;

class EditSceneFragmentClosure7x2x1x1 implements Runnable {
    final EditSceneFragmentClosure7x2x1 this$3;

    EditSceneFragmentClosure7x2x1x1(EditSceneFragmentClosure7x2x1 this$3) {
        this.this$3 = this$3;
    }

    @Override
    public void run() {
        this.this$3.this$2.this$1.this$0.pageHost.setSubtitle(this.this$3.this$2.this$1.this$0.activity.getString(R.string.cy_submitting));
    }
}
