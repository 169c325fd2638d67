// Plain stand-in for the UCS (UCPaaS) IM demo's ConverseActivity (demo module, not served).
// Base Activity of the call screens. While it exists it listens to UCSCall: when a call fails or ends
// it broadcasts UIDfineAction.ACTION_DIAL_STATE with the reason code as "state" (the app's call
// screen reacts to that) and calls onCallEnded. Also starts the ringtone and logs call records.
package com.yzx.im_demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtcvideo.api.UCSCall;
import com.ucsrtcvideo.api.UCSCameraType;
import com.ucsrtcvideo.listenerInterface.CallStateListener;
import com.yzx.tools.UIDfineAction;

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

        // the stand-in SDK reports no other call events
        @Override
        public void onIncomingCall(String voipAccount, String sipAccount, String callId, String callPhoneNumber, String callType) {
        }

        @Override
        public void onAlerting(String callId) {
        }

        @Override
        public void onAnswer(String callId) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCSCall.addCallStateListener(callStateListener);
    }

    @Override
    protected void onDestroy() {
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
        sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
                .setPackage(getPackageName())
                .putExtra("state", reason.getReason()));
        onCallEnded(reason.getReason());
    }
}
