/*
 * Converts dp values to whole pixels and reads the screen width in pixels, both from the context's
 * current display metrics.
 */
package com.velleza.smarthome.cylife.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtil {

    private static TypedValue typedValue = new TypedValue();

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 rounds to nearest: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * r.getDisplayMetrics().density+ 0.5F);
    }

    public static int getScreenWidth(Context context) {
        Resources resource =context.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        return dm.widthPixels;
    }
}
