// Stand-in for the Support Library's SearchView (com.android.support:appcompat-v7, not served on Maven Central).
// The framework SearchView does the work; OnQueryTextListener is the library's own interface, handed on to the
// framework one. The framework's search plate is given the id android.support.v7.appcompat.R.id.search_plate
// (looked up by name in the app's resources) so that findViewById with that id finds it, as with the library.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SearchView extends android.widget.SearchView {

    /** Callbacks on query text changes and submission. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.searchViewStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int frameworkId = getResources().getIdentifier("search_plate", "id", "android");
        int appId = getResources().getIdentifier("search_plate", "id", context.getPackageName());
        View plate = frameworkId != 0 ? findViewById(frameworkId) : null;
        if (plate != null && appId != 0) {
            plate.setId(appId);
        }
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        if (listener == null) {
            super.setOnQueryTextListener(null);
            return;
        }
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }
}
