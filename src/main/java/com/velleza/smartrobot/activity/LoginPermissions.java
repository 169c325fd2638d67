package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

/**
 * Asks for the phone-state permission (the login token carries the phone's device id) before
 * {@link LoginActivity#attemptLogin(View)}.
 */
final class LoginPermissions {
    private static final int REQUEST_LOGIN = 0;
    private static final String[] PERMISSION_LOGIN = {"android.permission.READ_PHONE_STATE"};

    /** The clicked view of the login waiting for the user's answer (null when the keyboard started it). */
    private static WeakReference<View> pendingView;

    private LoginPermissions() {
    }

    static void requestLogin(LoginActivity target, View view) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOGIN)) {
            target.attemptLogin(view);
        } else {
            pendingView = new WeakReference<>(view);
            ActivityCompat.requestPermissions(target, PERMISSION_LOGIN, REQUEST_LOGIN);
        }
    }

    static void onLoginPermissionResult(LoginActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        View view = pendingView == null ? null : pendingView.get();
        pendingView = null;
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.attemptLogin(view);
        }
    }
}
