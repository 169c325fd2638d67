/*
 * Stand-in for iFlytek MSC's SpeechRecognizer (vendor Msc.jar + native libs, not served by any
 * registry). The real one streams microphone audio to iFlytek's cloud. This build has no such
 * service: the recognizer starts (InitListener told 0) but never listens; the app listens through
 * RecognizerDialog, which reports the missing service as an error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private static SpeechRecognizer instance;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    /** Nothing is recording: this recognizer is never started. */
    public void stopListening() {
    }

    /** Nothing is recording: this recognizer is never started. */
    public void cancel() {
    }

    public boolean destroy() {
        synchronized (SpeechRecognizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
