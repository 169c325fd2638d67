package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.quavarel.mobile.sdk.scene.TriggerTime;

class EditSceneFragmentEditExecuteTimeAction implements Runnable {
    final EditSceneFragmentExecuteTimeClickListener clickListener;

    EditSceneFragmentEditExecuteTimeAction(EditSceneFragmentExecuteTimeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        AppCompatDialogFragment cyDialogFragment = new EditSceneFragment.SetSceneExecutionTimeDialogFragment();
        cyDialogFragment.setTargetFragment(this.clickListener.fragment, 100);
        TriggerTime triggerTime = this.clickListener.fragment.scene.getTriggerTime();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TriggerTime", triggerTime);
        cyDialogFragment.setArguments(bundle);
        cyDialogFragment.show(this.clickListener.fragment.getFragmentManager(), "SetSceneExecutionTimeDialogFragment");
    }
}
