/*
 * Stand-in for iFlytek MSC's SpeechSynthesizer (vendor Msc.jar + native libs, not served by any
 * registry). The real one sends the text to iFlytek's cloud and plays the returned voice. This
 * build has no such service: parameters are stored; startSpeaking reports begin, then after the
 * speaking time (a quarter second a character) progress and completion (no error) on the main
 * thread, without sound; isSpeaking is true in between.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Runnable pending;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    /** Stores a parameter; key "params" with a null value clears all of them (as the real SDK). */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Reports a whole (silent) speaking session to the listener; returns 0 (started). */
    public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        final int length = text == null ? 0 : text.length();
        final Runnable[] self = new Runnable[1];
        self[0] = new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (pending != self[0]) {
                        return;
                    }
                    pending = null;
                }
                if (listener != null) {
                    listener.onBufferProgress(100, 0, length, null);
                    listener.onSpeakProgress(100, 0, length);
                    listener.onCompleted(null);
                }
            }
        };
        pending = self[0];
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && isSpeaking()) {
                    listener.onSpeakBegin();
                }
            }
        });
        handler.postDelayed(self[0], 250L * length);
        return 0;
    }

    public synchronized boolean isSpeaking() {
        return pending != null;
    }

    public synchronized void stopSpeaking() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
