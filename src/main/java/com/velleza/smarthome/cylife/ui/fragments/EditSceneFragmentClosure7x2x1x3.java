package com.velleza.smarthome.cylife.ui.fragments;

import com.velleza.smarthome.cylife.R;

class EditSceneFragmentClosure7x2x1x3 implements Runnable {
    final EditSceneFragmentClosure7x2x1 this$3;

    EditSceneFragmentClosure7x2x1x3(EditSceneFragmentClosure7x2x1 this$3) {
        this.this$3 = this$3;
    }

    @Override
    public void run() {
        this.this$3.val$popupWindow.dismiss();
        this.this$3.this$2.this$1.this$0.dismissLoading();
        this.this$3.this$2.this$1.this$0.pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
        this.this$3.this$2.this$1.this$0.executeTimeView.setText(R.string.cy_unselected);
    }
}
