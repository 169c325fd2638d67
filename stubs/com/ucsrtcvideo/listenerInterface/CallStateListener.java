// Plain stand-in for the UCS (UCPaaS) video SDK listener CallStateListener (vendor jar, not served).
// Call events of a voice/video call; registered with UCSCall.addCallStateListener.
package com.ucsrtcvideo.listenerInterface;

import com.ucsrtctcp.data.UcsReason;
import com.ucsrtcvideo.api.UCSCameraType;

public interface CallStateListener {
    void onDialFailed(String callId, UcsReason reason);

    void onIncomingCall(String voipAccount, String sipAccount, String callId, String callPhoneNumber, String callType);

    void onHangUp(String callId, UcsReason reason);

    void onAlerting(String callId);

    void onAnswer(String callId);

    void onNetWorkState(int netWorkLevel, String digital);

    void onDTMF(int dtmf);

    void onCameraCapture(String filePath);

    void singlePass(int value);

    void onRemoteCameraMode(UCSCameraType cameraType);

    void onEncryptStream(byte[] data, byte[] result, int dataLen, int[] resultLen);

    void onDecryptStream(byte[] data, byte[] result, int dataLen, int[] resultLen);

    void initPlayout(int sampleRate, int nChannels, int bitsPerSample);

    void initRecording(int sampleRate, int nChannels, int bitsPerSample);

    int writePlayoutData(byte[] audioData, int lengthInBytes);

    int readRecordingData(byte[] audioData, int lengthInBytes);

    void onTransPreviewImg(String originImgName, byte[] originImgData, int originImgLength);
}
