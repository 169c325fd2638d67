/*
 * Popup that fades the host's backdrop in after each show call and sets it back to transparent on
 * dismiss, so the next show starts its fade from clear.
 */
package com.velleza.smarthome.cylife.widgets;

import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

class MenuPopupWindow  extends PopupWindow {

    final DefaultMenuHost host;


    MenuPopupWindow(DefaultMenuHost host, View contentView, int width, int height) {
        super(contentView, width, height);
        this.host = host;
    }

    @Override public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        host.animateBackground(true);
    }

    @Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        host.animateBackground(true);
    }

    @Override public void dismiss() {
        super.dismiss();
        // This runs after super.dismiss, so there is no fade-out: the colour is cleared at once.
        host.backgroundDrawable.setColor(Color.TRANSPARENT);
    }
}
