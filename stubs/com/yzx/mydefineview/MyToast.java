// Plain stand-in for the UCS (UCPaaS) IM demo's MyToast (demo module, not served).
// Shows a short Toast.
package com.yzx.mydefineview;

import android.content.Context;
import android.widget.Toast;

public final class MyToast {
    private MyToast() {
    }

    public static void showLoginToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
