package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import com.velleza.smartrobot.entity.ContactsEntity;

import java.util.List;

import permissions.dispatcher.PermissionUtils;

/**
 * Asks for the contacts permission before {@link ContactsActivity} opens the phone's address book:
 * granted → {@link ContactsActivity#startNewFriendActivity(List)}, refused → the manual
 * {@link ContactsActivity#startEditContactActivity()}.
 */
final class ContactsPermissions {
    private static final int REQUEST_CONTACTS = 0;
    private static final String[] PERMISSION_CONTACTS = {"android.permission.READ_CONTACTS"};

    /** The contacts of the request waiting for the user's answer. */
    private static List<ContactsEntity> pendingContacts;

    private ContactsPermissions() {
    }

    static void requestContacts(ContactsActivity target, List<ContactsEntity> contacts) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CONTACTS)) {
            target.startNewFriendActivity(contacts);
        } else {
            pendingContacts = contacts;
            ActivityCompat.requestPermissions(target, PERMISSION_CONTACTS, REQUEST_CONTACTS);
        }
    }

    static void onContactsPermissionResult(ContactsActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CONTACTS) {
            return;
        }
        List<ContactsEntity> contacts = pendingContacts;
        pendingContacts = null;
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.startNewFriendActivity(contacts);
        } else {
            target.startEditContactActivity();
        }
    }
}
