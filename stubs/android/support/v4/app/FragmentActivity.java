// Stand-in for android.support.v4.app.FragmentActivity of the Android Support Library (com.android.support:
// support-fragment, not served by Maven Central). A framework Activity whose support fragment manager wraps the
// framework fragment manager, so the activity's own fragment machinery runs the support fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
