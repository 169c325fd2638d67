// Stand-in for android.support.v4.app.DialogFragment of the Android Support Library (com.android.support:
// support-fragment, not served by Maven Central). Hands on to the framework DialogFragment its host extends: show()
// adds the fragment without a container, the framework then makes the dialog (onCreateDialog here), puts the
// fragment's view in it and shows/hides/dismisses it with the fragment's lifecycle.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.framework(), FragmentManager.tag(tag));
    }

    public void dismissAllowingStateLoss() {
        host().dismissAllowingStateLoss();
    }

    public Dialog getDialog() {
        return host().getDialog();
    }

    public void setCancelable(boolean cancelable) {
        host().setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return host().isCancelable();
    }

    /** Makes the dialog; by default the framework's (a Dialog with the activity's dialog theme). */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host().frameworkDialog(savedInstanceState);
    }
}
