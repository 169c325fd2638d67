// Plain stand-in for the UCS (UCPaaS) IM demo's ContactTools (demo module, not served).
// getConTitle: the phone contact's display name for a number (ContactsContract.PhoneLookup),
// or "" when unknown or when the app may not read contacts.
package com.yzx.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yzx.im_demo.MainApplication;

public final class ContactTools {
    private ContactTools() {
    }

    public static String getConTitle(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        Context context = MainApplication.getContext();
        if (context.checkPermission(Manifest.permission.READ_CONTACTS, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
