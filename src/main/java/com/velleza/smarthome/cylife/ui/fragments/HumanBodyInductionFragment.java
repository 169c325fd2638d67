/*
 * Uses CommonDeviceControlFragment's control page unchanged and only supplies the action menu:
 * four items for rename, change location, delete and cancel, each with its own color and action
 * id.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleza.smarthome.cylife.R;

public class HumanBodyInductionFragment extends CommonDeviceControlFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only delegates, so the layout comes entirely from CommonDeviceControlFragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ActionItem[] buildMenuItems() {
        int normalColor = activity.getResources().getColor(R.color.theme_main_blue);
        // The length of this array fixes the menu at four items. Index i takes colors[i] plus the
        // title and id from the switch, so index 2 gets the third color, the delete title and
        // actionId 4.
        int[] colors = {normalColor, normalColor, 0x88ff0000, 0xff0000ff};
        ActionItem[] menuItems = new ActionItem[colors.length];

        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = new ActionItem();
            menuItems[i].colorValue = colors[i];
            switch (i) {
                case 0:
                    menuItems[i].titleResId = R.string.cy_modify_name;
                    menuItems[i].actionId = 2;
                    break;
                case 1:
                    menuItems[i].titleResId = R.string.cy_modify_location;
                    menuItems[i].actionId = 3;
                    break;
                case 2:
                    menuItems[i].titleResId = R.string.cy_delete_device;
                    menuItems[i].actionId = 4;
                    break;
                case 3:
                    menuItems[i].titleResId = R.string.cy_cancel;
                    // Cancel carries actionId 0, while the other three use ids 2 to 4.
                    menuItems[i].actionId = 0;
                    break;
                default:
                    break;
            }
        }

        return menuItems;
    }
}
