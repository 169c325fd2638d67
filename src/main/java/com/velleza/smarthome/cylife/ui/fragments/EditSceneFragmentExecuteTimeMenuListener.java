/*
 * Handles taps on a three-item bottom menu for a scene's execute time. Item 0 runs the edit action
 * held by the click listener and closes the menu, item 1 asks the scene to delete its trigger
 * time, and item 2 only closes the menu.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.widget.PopupWindow;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

class EditSceneFragmentExecuteTimeMenuListener implements BottomMenu.OnMenuItemClickListener {
    final EditSceneFragmentExecuteTimeClickListener clickListener;

    EditSceneFragmentExecuteTimeMenuListener(final EditSceneFragmentExecuteTimeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelected(final PopupWindow popupWindow, final int position) {
        switch (position) {
            default: {
                break;
            }
            case 0: {
                this.clickListener.editAction.run();
                popupWindow.dismiss();
                break;
            }
            case 1: {
                // This case does not dismiss the popup here; the popup is passed into the delete
                // callback together with this listener.
                this.clickListener.fragment.scene.deleteTriggerTime(InnerClassHelper.createProxyInnerClassInstance(popupWindow,
                        new EditSceneFragmentDeleteExecuteTimeCallback(this, popupWindow)));
                break;
            }
            case 2: {
                popupWindow.dismiss();
                break;
            }
        }
    }
}
