// Stand-in for the Support Library's ContextThemeWrapper (com.android.support:appcompat-v7, not served on
// Maven Central). The framework android.view.ContextThemeWrapper does the work: a context with the given theme.
package android.support.v7.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
