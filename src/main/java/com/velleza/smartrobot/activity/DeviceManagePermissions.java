package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Asks for the camera permission before {@link DeviceManageActivity} binds a device: granted → scan the
 * device's QR code ({@link DeviceManageActivity#startScanBind()}), refused → bind by typing its number
 * ({@link DeviceManageActivity#startBindDevice()}).
 */
final class DeviceManagePermissions {
    private static final int REQUEST_CAMERA = 0;
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};

    private DeviceManagePermissions() {
    }

    static void requestCamera(DeviceManageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.startScanBind();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onCameraPermissionResult(DeviceManageActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.startScanBind();
        } else {
            target.startBindDevice();
        }
    }
}
