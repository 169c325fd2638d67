package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/** Asks for the camera permission before {@link CyAddHostActivity} opens the QR-code scanner. */
final class CyAddHostPermissions {
    private static final int REQUEST_CAMERA = 0;
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};

    private CyAddHostPermissions() {
    }

    static void requestCamera(CyAddHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.launchScanner();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onCameraPermissionResult(CyAddHostActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && PermissionUtils.verifyPermissions(grantResults)) {
            target.launchScanner();
        }
    }
}
