/*
 * Closes the host's popup when the backdrop is clicked, and only logs any exception that dismiss
 * throws.
 */
package com.velleza.smarthome.cylife.widgets;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DefaultMenuHost host;

    DismissClickListener(DefaultMenuHost host) {
        this.host = host;
    }

    @Override public void onClick(View v) {
        try {
            host.popupWindow.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
