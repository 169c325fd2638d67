package com.velleza.smarthome.cylife.ui.fragments;

import com.velleza.smarthome.cylife.R;

class EditSceneFragmentDeleteExecuteTimeFailed implements Runnable {
    final EditSceneFragmentDeleteExecuteTimeCallback callback;

    EditSceneFragmentDeleteExecuteTimeFailed(EditSceneFragmentDeleteExecuteTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.popupWindow.dismiss();
        this.callback.menuListener.clickListener.fragment.dismissLoading();
        this.callback.menuListener.clickListener.fragment.pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
    }
}
