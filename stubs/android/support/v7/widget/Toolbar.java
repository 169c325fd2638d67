// Stand-in for the Support Library's Toolbar (com.android.support:appcompat-v7, not served on
// Maven Central). The framework Toolbar does the work (an AppCompatActivity stand-in can hand it to
// Activity.setActionBar).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
