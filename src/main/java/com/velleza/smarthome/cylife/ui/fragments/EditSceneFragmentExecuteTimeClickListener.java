package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;
import android.view.View;

import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

class EditSceneFragmentExecuteTimeClickListener implements View.OnClickListener {
    Runnable editAction;
    final EditSceneFragment fragment;

    EditSceneFragmentExecuteTimeClickListener(final EditSceneFragment fragment) {
        this.fragment = fragment;
        this.editAction = new EditSceneFragmentEditExecuteTimeAction(this);
    }

    @Override
    public void onClick(final View view) {
        if (this.fragment.isAdd) {
            this.editAction.run();
        }
        else {
            final int color = this.fragment.activity.getResources().getColor(R.color.theme_main_blue);
            new BottomMenu(this.fragment.activity, 1, new EditSceneFragmentExecuteTimeMenuListener(this), new int[] { color, color, Color.BLUE }, new String[] { this.fragment.activity.getString(R.string.cy_edit), this.fragment.activity.getString(R.string.cy_delete), this.fragment.activity.getString(R.string.cy_cancel) }).show(this.fragment.rootView);
        }
    }
}
