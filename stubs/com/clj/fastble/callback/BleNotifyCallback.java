/*
 * Stand-in for FastBle's BleNotifyCallback (com.clj.fastble:FastBleLib, not served by any registry).
 * Told whether notifications were enabled, then each value the characteristic notifies.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback extends BleBaseCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
