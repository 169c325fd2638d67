package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;
import android.view.View;

import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

class EditSceneFragmentClosure7 implements View.OnClickListener {
    Runnable editAction;
    final EditSceneFragment this$0;

    EditSceneFragmentClosure7(final EditSceneFragment this$0) {
        this.this$0 = this$0;
        this.editAction = new EditSceneFragmentClosure7x1(this);
    }

    @Override
    public void onClick(final View view) {
        if (this.this$0.isAdd) {
            this.editAction.run();
        }
        else {
            final int color = this.this$0.activity.getResources().getColor(R.color.theme_main_blue);
            new BottomMenu(this.this$0.activity, 1, new EditSceneFragment$7$2(this), new int[] { color, color, Color.BLUE }, new String[] { this.this$0.activity.getString(R.string.cy_edit), this.this$0.activity.getString(R.string.cy_delete), this.this$0.activity.getString(R.string.cy_cancel) }).show(this.this$0.rootView);
        }
    }
}
