package com.velleza.smarthome.cylife.ui.fragments;

import android.widget.PopupWindow;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

class EditSceneFragment$7$2 implements BottomMenu.OnMenuItemClickListener {
    final EditSceneFragmentClosure7 this$1;

    EditSceneFragment$7$2(final EditSceneFragmentClosure7 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onItemSelected(final PopupWindow popupWindow, final int n) {
        switch (n) {
            default: {
                break;
            }
            case 0: {
                this.this$1.editAction.run();
                popupWindow.dismiss();
                break;
            }
            case 1: {
                this.this$1.this$0.scene.deleteTriggerTime(InnerClassHelper.createProxyInnerClassInstance(popupWindow,
                        new EditSceneFragmentClosure7x2x1(this, popupWindow)));
                break;
            }
            case 2: {
                popupWindow.dismiss();
                break;
            }
        }
    }
}
