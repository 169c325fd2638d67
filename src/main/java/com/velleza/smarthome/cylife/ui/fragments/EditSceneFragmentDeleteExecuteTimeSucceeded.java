package com.velleza.smarthome.cylife.ui.fragments;

import com.velleza.smarthome.cylife.R;

class EditSceneFragmentDeleteExecuteTimeSucceeded implements Runnable {
    final EditSceneFragmentDeleteExecuteTimeCallback callback;

    EditSceneFragmentDeleteExecuteTimeSucceeded(EditSceneFragmentDeleteExecuteTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.popupWindow.dismiss();
        this.callback.menuListener.clickListener.fragment.dismissLoading();
        this.callback.menuListener.clickListener.fragment.pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
        this.callback.menuListener.clickListener.fragment.executeTimeView.setText(R.string.cy_unselected);
    }
}
