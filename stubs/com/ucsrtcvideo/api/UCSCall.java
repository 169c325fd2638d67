// Plain stand-in for the UCS (UCPaaS) video SDK call API UCSCall (vendor jar, not served).
// There is no UCS server and no media engine behind this build. A dial while signed in (UCSManager stand-in)
// to a registered UCS client is alerted and answered at once (the clients are robots, which take calls on
// their own); otherwise it reports onDialFailed. hangUp ends the call in progress (onHangUp); no call ever
// comes in, so an answer reports onHangUp. Listeners are told on the main thread. Nothing is captured or
// rendered: initCameraConfig only records the render views in UGoAPIParam, camera calls keep the chosen
// camera, and the camera preview never runs. Speakerphone goes to AudioManager; ringing plays the default
// ringtone. Static state is held in final fields so that releasing the class's static fields can't drop it.
package com.ucsrtcvideo.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gl.softphone.UGoAPIParam;
import com.ucsrtctcp.UCSManager;
import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtcvideo.listenerInterface.CallStateListener;
import com.yzx.UscSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class UCSCall {
    // stand-in's own reasons; the app's call screens end the call for reasons 300210..300260
    public static final int REASON_DIAL_NOT_CONNECTED = 300230;
    public static final int REASON_NO_CALL = 300231;
    public static final int REASON_CALLEE_UNKNOWN = 300232;
    public static final int REASON_HUNG_UP = 300233;

    private static final List<CallStateListener> LISTENERS = new CopyOnWriteArrayList<CallStateListener>();
    private static final AtomicReference<String> CURRENT_CALL = new AtomicReference<String>();
    private static final AtomicInteger CALL_SEQ = new AtomicInteger();
    private static final AtomicInteger CAMERA_INDEX = new AtomicInteger();
    private static final AtomicBoolean MIC_MUTE = new AtomicBoolean();
    private static final AtomicReference<Ringtone> RINGTONE = new AtomicReference<Ringtone>();

    private UCSCall() {
    }

    public static void addCallStateListener(CallStateListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeCallStateListener(CallStateListener listener) {
        LISTENERS.remove(listener);
    }

    // Dials a UCS client. Returns the call id.
    public static String dial(Context context, String calledUid) {
        final String callId = "call-" + CALL_SEQ.incrementAndGet();
        final UcsReason failed = UCSManager.signedIn() == null ? new UcsReason(REASON_DIAL_NOT_CONNECTED, "not signed in to UCS")
                : UscSDK.getUcsClientUser(calledUid) == null ? new UcsReason(REASON_CALLEE_UNKNOWN, "no such UCS client") : null;
        CustomLog.i("dial " + calledUid + " (" + callId + "): " + (failed == null ? "answered" : failed.getMsg()));
        if (failed == null) {
            CURRENT_CALL.set(callId);
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : LISTENERS) {
                    if (failed != null) {
                        listener.onDialFailed(callId, failed);
                    } else {
                        listener.onAlerting(callId);
                        listener.onAnswer(callId);
                    }
                }
            }
        });
        return callId;
    }

    // Answers the incoming call; no call ever comes in, so the listeners are told the call is over.
    public static void answer(String callId) {
        CustomLog.i("answer " + callId + ": no incoming call");
        hungUp(callId, new UcsReason(REASON_NO_CALL, "no call to answer"));
    }

    // Ends the call in progress (any id: the app hangs up with ""); the listeners are told it is over.
    public static void hangUp(String callId) {
        String current = CURRENT_CALL.getAndSet(null);
        CustomLog.i("hangUp " + callId + (current == null ? ": no call in progress" : ": " + current + " ended"));
        if (current == null) {
            return;
        }
        hungUp(current, new UcsReason(REASON_HUNG_UP, "hung up"));
    }

    // Tells the listeners, on the main thread, that the call is over.
    private static void hungUp(final String callId, final UcsReason reason) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : LISTENERS) {
                    listener.onHangUp(callId, reason);
                }
            }
        });
    }

    // Records where the remote and local video would be drawn.
    public static void initCameraConfig(Context context, View remoteView, View localView) {
        if (UGoAPIParam.ugoApiParam == null) {
            UGoAPIParam.ugoApiParam = new UGoAPIParam();
        }
        if (UGoAPIParam.ugoApiParam.videoRenderConfig == null) {
            UGoAPIParam.ugoApiParam.videoRenderConfig = new UGoAPIParam.VideoRenderConfig();
        }
        UGoAPIParam.ugoApiParam.videoRenderConfig.pWindowRemote = remoteView;
        UGoAPIParam.ugoApiParam.videoRenderConfig.pWindowLocal = localView;
    }

    // Video mode and camera refresh/close act on call streams; there are none to show or close.
    public static void switchVideoMode(UCSCameraType cameraType) {
        CustomLog.v("switchVideoMode " + cameraType + ": no video stream");
    }

    public static void refreshCamera(UCSCameraType cameraType, UCSFrameType frameType) {
        CustomLog.v("refreshCamera " + cameraType + " " + frameType + ": no video stream");
    }

    public static void closeCamera(UCSCameraType cameraType) {
        CustomLog.v("closeCamera " + cameraType + ": no video stream");
    }

    // The camera used for the next call (0 back, 1 front).
    public static void switchCameraDevice(int cameraIndex, RotateType rotateType) {
        CAMERA_INDEX.set(cameraIndex);
    }

    public static int getCurrentCameraIndex() {
        return CAMERA_INDEX.get();
    }

    // Snapshot of a call stream; with no stream no picture is taken (onCameraCapture is not called).
    public static void videoCapture(UCSCameraType cameraType, String fileName, String path) {
        CustomLog.v("videoCapture " + cameraType + ": no video stream");
    }

    // The stand-in never opens the camera.
    public static boolean isCameraPreviewStatu(Context context) {
        return false;
    }

    public static void setSpeakerphone(Context context, boolean on) {
        audio(context).setSpeakerphoneOn(on);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return audio(context).isSpeakerphoneOn();
    }

    // Mutes the call's microphone stream.
    public static void setMicMute(boolean mute) {
        MIC_MUTE.set(mute);
    }

    public static boolean isMicMute() {
        return MIC_MUTE.get();
    }

    // Plays the default ringtone until stopRinging / stopCallRinging.
    public static void startRinging(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone == null) {
            CustomLog.e("startRinging: no ringtone");
            return;
        }
        Ringtone old = RINGTONE.getAndSet(ringtone);
        if (old != null) {
            old.stop();
        }
        ringtone.play();
    }

    public static void stopRinging(Context context) {
        Ringtone ringtone = RINGTONE.getAndSet(null);
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    // Ring-back tone of an outgoing call; the stand-in plays one tone for both, so this stops it too.
    public static void stopCallRinging(Context context) {
        stopRinging(context);
    }

    // Whether calls take their video from VideoIncomingFrame instead of the camera; not in the stand-in.
    public static boolean getVideoExternCapture() {
        return false;
    }

    // A frame for an external-capture call; there is no call, so it is dropped.
    public static void VideoIncomingFrame(byte[] frame, int length) {
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
