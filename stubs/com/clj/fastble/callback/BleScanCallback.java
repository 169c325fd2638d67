/*
 * Stand-in for FastBle's BleScanCallback (com.clj.fastble:FastBleLib, not served by any registry).
 * Scan events (BleManager.scan); called on the main thread. onLeScan: every advertisement that
 * matches the rule; onScanning: each device the first time; onScanFinished: all devices found.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
