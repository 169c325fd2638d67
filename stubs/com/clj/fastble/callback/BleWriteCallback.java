/*
 * Stand-in for FastBle's BleWriteCallback (com.clj.fastble:FastBleLib, not served by any registry).
 * Told about each written packet (data is split into 20-byte packets) or the failure.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback extends BleBaseCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
