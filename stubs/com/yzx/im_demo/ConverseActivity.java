// Plain stand-in for the UCS (UCPaaS) IM demo's ConverseActivity (demo module, not served).
// Base Activity of the call screens. While it exists it dials what the app asks for with
// UIDfineAction.ACTION_DIAL ("call_uid") and listens to UCSCall: when a call fails or ends it broadcasts
// UIDfineAction.ACTION_DIAL_STATE with the reason code as "state" and calls onCallEnded; when it is answered,
// ACTION_ANSWER, then ACTION_CALL_TIME ("timer", mm:ss) every second until it ends (the app's call screen
// reacts to these). Also starts the ringtone and logs call records.
package com.yzx.im_demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtcvideo.api.UCSCall;
import com.ucsrtcvideo.api.UCSCameraType;
import com.ucsrtcvideo.listenerInterface.CallStateListener;
import com.yzx.tools.UIDfineAction;

import java.util.Locale;

public class ConverseActivity extends Activity {

    private final CallStateListener callStateListener = new CallStateListener() {
        @Override
        public void onDialFailed(String callId, UcsReason reason) {
            callEnded(reason);
        }

        @Override
        public void onHangUp(String callId, UcsReason reason) {
            callEnded(reason);
        }

        @Override
        public void onAnswer(String callId) {
            answeredAt = SystemClock.elapsedRealtime();
            sendBroadcast(new Intent(UIDfineAction.ACTION_ANSWER).setPackage(getPackageName()));
            timer.postDelayed(tick, 1000);
        }

        // the stand-in SDK reports no other call events
        @Override
        public void onIncomingCall(String voipAccount, String sipAccount, String callId, String callPhoneNumber, String callType) {
        }

        @Override
        public void onAlerting(String callId) {
        }

        @Override
        public void onNetWorkState(int netWorkLevel, String digital) {
        }

        @Override
        public void onDTMF(int dtmf) {
        }

        @Override
        public void onCameraCapture(String filePath) {
        }

        @Override
        public void singlePass(int value) {
        }

        @Override
        public void onRemoteCameraMode(UCSCameraType cameraType) {
        }

        @Override
        public void onEncryptStream(byte[] data, byte[] result, int dataLen, int[] resultLen) {
        }

        @Override
        public void onDecryptStream(byte[] data, byte[] result, int dataLen, int[] resultLen) {
        }

        @Override
        public void initPlayout(int sampleRate, int nChannels, int bitsPerSample) {
        }

        @Override
        public void initRecording(int sampleRate, int nChannels, int bitsPerSample) {
        }

        @Override
        public int writePlayoutData(byte[] audioData, int lengthInBytes) {
            return 0;
        }

        @Override
        public int readRecordingData(byte[] audioData, int lengthInBytes) {
            return 0;
        }

        @Override
        public void onTransPreviewImg(String originImgName, byte[] originImgData, int originImgLength) {
        }
    };

    private final BroadcastReceiver dialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UCSCall.dial(ConverseActivity.this, intent.getStringExtra("call_uid"));
        }
    };

    private final Handler timer = new Handler(Looper.getMainLooper());
    private long answeredAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - answeredAt) / 1000;
            sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_TIME).setPackage(getPackageName())
                    .putExtra("timer", String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)));
            timer.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCSCall.addCallStateListener(callStateListener);
        registerReceiver(dialReceiver, new IntentFilter(UIDfineAction.ACTION_DIAL));
    }

    @Override
    protected void onDestroy() {
        timer.removeCallbacks(tick);
        unregisterReceiver(dialReceiver);
        UCSCall.removeCallStateListener(callStateListener);
        super.onDestroy();
    }

    // Rings for an incoming call (stopped by UCSCall.stopRinging).
    protected void startRing(Context context) {
        UCSCall.startRinging(context);
    }

    // A finished call: recordType 1 answered, 2 missed incoming, 3 unanswered outgoing.
    // The app keeps no call history, so the record is only logged.
    protected void addCallRecord(int recordType, boolean incoming, String name, String number, String phone,
                                 int callType, String startTime, String duration) {
        CustomLog.i("call record: type=" + recordType + " incoming=" + incoming + " name=" + name
                + " number=" + number + " phone=" + phone + " callType=" + callType
                + " start=" + startTime + " duration=" + duration);
    }

    // Called on the main thread when the call failed or ended, with the reason code.
    protected void onCallEnded(int state) {
    }

    private void callEnded(UcsReason reason) {
        timer.removeCallbacks(tick);
        sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
                .setPackage(getPackageName())
                .putExtra("state", reason.getReason()));
        onCallEnded(reason.getReason());
    }
}
