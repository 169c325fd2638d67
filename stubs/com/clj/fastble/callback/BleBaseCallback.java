/*
 * Stand-in for FastBle's BleBaseCallback (com.clj.fastble:FastBleLib, not served by any registry).
 * Base of the write/notify callbacks: the characteristic key it belongs to and the Handler its
 * events are delivered on (BleManager sets both).
 */
package com.clj.fastble.callback;

import android.os.Handler;

public abstract class BleBaseCallback {
    private String key;
    private Handler handler;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
