package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.quavarel.mobile.sdk.scene.TriggerTime;

class EditSceneFragmentClosure7x1 implements Runnable {
    final EditSceneFragmentClosure7 this$1;

    EditSceneFragmentClosure7x1(EditSceneFragmentClosure7 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        AppCompatDialogFragment cyDialogFragment = new EditSceneFragment.SetSceneExecutionTimeDialogFragment();
        cyDialogFragment.setTargetFragment(this.this$1.this$0, 100);
        TriggerTime triggerTime = this.this$1.this$0.scene.getTriggerTime();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TriggerTime", triggerTime);
        cyDialogFragment.setArguments(bundle);
        cyDialogFragment.show(this.this$1.this$0.getFragmentManager(), "SetSceneExecutionTimeDialogFragment");
    }
}
