// Plain stand-in for the UCS (UCPaaS) IM SDK listener RecordListener (vendor jar, not served).
// Told when a voice message finished playing or recording.
package com.ucsrtcim.listener;

public interface RecordListener {
    void onFinishedPlayingVoice();

    void onFinishedRecordingVoice(int time);
}
