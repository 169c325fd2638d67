// Stand-in for android.support.v4.content.CursorLoader of the Android Support Library (com.android.support:
// support-core-utils, not served by Maven Central). The framework CursorLoader does the work:
// loadInBackground() runs the ContentResolver query given to the constructor.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

@SuppressWarnings("deprecation")
public class CursorLoader extends android.content.CursorLoader {

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
