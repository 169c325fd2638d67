/*
 * Static helpers that read resources through SdkManager.getContext, so they throw
 * IllegalStateException before init, plus a builder for a pressed/normal state drawable.
 */
package com.quavarel.mobile.sdk;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ResourceHelper {

    public static final String getString2(int resId) {
        return SdkManager.getContext().getResources().getString(resId);
    }

    public static final Drawable getDrawable2(int resId){
        return SdkManager.getContext().getResources().getDrawable(resId);
    }

    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable){
        StateListDrawable sld = new StateListDrawable() ;
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the enabled one. The empty set added last matches every remaining state,
        // including disabled.
        sld.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawable);
        sld.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        sld.addState(new int[]{}, normalDrawable);
        return sld;
    }
}
