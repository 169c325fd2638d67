// Stand-in for the Support Library's NestedScrollView (com.android.support:support-core-ui, not served on
// Maven Central). The framework ScrollView does the work (vertical scrolling, fillViewport, nested scrolling with
// its children and, enabled here as in the library, with its parents).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // like the library's view: takes part in nested scrolling as a child too
        setNestedScrollingEnabled(true);
    }
}
