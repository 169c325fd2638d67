// Stand-in for android.support.v7.app.AppCompatActivity of the Android Support Library (com.android.support:
// appcompat-v7, not served by Maven Central). A FragmentActivity whose support action bar is the framework's:
// setSupportActionBar() hands the Toolbar on to Activity.setActionBar() (the theme must then have no window
// action bar, as with AppCompat).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
