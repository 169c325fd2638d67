package com.velleza.smarthome.cylife.ui.fragments;

import com.velleza.smarthome.cylife.R;

class EditSceneFragmentDeleteExecuteTimeSubmitting implements Runnable {
    final EditSceneFragmentDeleteExecuteTimeCallback callback;

    EditSceneFragmentDeleteExecuteTimeSubmitting(EditSceneFragmentDeleteExecuteTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.menuListener.clickListener.fragment.pageHost.setSubtitle(this.callback.menuListener.clickListener.fragment.activity.getString(R.string.cy_submitting));
    }
}
