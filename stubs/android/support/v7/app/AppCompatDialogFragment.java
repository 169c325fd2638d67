// Stand-in for android.support.v7.app.AppCompatDialogFragment of the Android Support Library (com.android.support:
// appcompat-v7, not served by Maven Central). A support DialogFragment; its dialog is the framework's Dialog
// with the activity's dialog theme (the AppCompat one would be an AppCompatDialog).
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {

    public AppCompatDialogFragment() {
    }
}
