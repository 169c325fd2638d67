package com.velleza.smartrobot.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runtime permissions of {@link LunchModeStartActivityForResultCompatibleActivity}: camera and microphone
 * before the video monitor or the video call, the microphone before the robot chat; a refusal closes the
 * activity.
 */
final class LunchModePermissions {
    private static final int REQUEST_CAMERA_AUDIO = 0;
    private static final int REQUEST_CAMERA_AUDIO_ALT = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;
    private static final String[] PERMISSION_CAMERA_AUDIO = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private static final String[] PERMISSION_RECORD_AUDIO = {"android.permission.RECORD_AUDIO"};

    private LunchModePermissions() {
    }

    /** Video monitor. */
    static void requestCameraAudio(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA_AUDIO)) {
            target.checkOverlayForMonitor();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA_AUDIO, REQUEST_CAMERA_AUDIO);
        }
    }

    /** Video call. */
    static void requestCameraAudioAlt(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA_AUDIO)) {
            target.checkOverlayForCall();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA_AUDIO, REQUEST_CAMERA_AUDIO_ALT);
        }
    }

    /** Robot (voice) chat. */
    static void requestRecordAudio(LunchModeStartActivityForResultCompatibleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RECORD_AUDIO)) {
            target.openRobotChat();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_RECORD_AUDIO, REQUEST_RECORD_AUDIO);
        }
    }

    static void onLunchModePermissionResult(LunchModeStartActivityForResultCompatibleActivity target,
                                            int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_AUDIO && requestCode != REQUEST_CAMERA_AUDIO_ALT
                && requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        if (!PermissionUtils.verifyPermissions(grantResults)) {
            target.close();
        } else if (requestCode == REQUEST_CAMERA_AUDIO) {
            target.checkOverlayForMonitor();
        } else if (requestCode == REQUEST_CAMERA_AUDIO_ALT) {
            target.checkOverlayForCall();
        } else {
            target.openRobotChat();
        }
    }
}
