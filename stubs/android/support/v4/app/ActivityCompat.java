// Stand-in for android.support.v4.app.ActivityCompat of the Android Support Library (com.android.support:
// support-compat, not served by Maven Central). Hands on to the framework Activity (runtime permissions, API 23+).
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks the user for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
