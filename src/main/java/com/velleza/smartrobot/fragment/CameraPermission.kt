/*
 * Adds camera-permission helpers to HomeFragmentMandi. requestCameraPermission calls
 * openScanBindDevice at once if the camera is already granted, and otherwise asks for it.
 * handleCameraPermissionResult calls it only when request code 4 comes back granted.
 */
package com.velleza.smartrobot.fragment

import permissions.dispatcher.PermissionUtils

private const val requestCode = 4
private val cameraPermissions = arrayOf("android.permission.CAMERA")

fun HomeFragmentMandi.requestCameraPermission() {
    if (PermissionUtils.hasSelfPermissions(activity, *cameraPermissions)) {
        openScanBindDevice()
    } else {
        requestPermissions(
                cameraPermissions,
                requestCode
        )
    }
}

fun HomeFragmentMandi.handleCameraPermissionResult(permissionRequestCode: Int, grantResults: IntArray) {
    // Results carrying any other request code are ignored, as are denied results.
    if (permissionRequestCode == requestCode
            && PermissionUtils.verifyPermissions(*grantResults)
    ) {
        openScanBindDevice()
    }
}
