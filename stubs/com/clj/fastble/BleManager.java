/*
 * Stand-in for FastBle's BleManager (com.clj.fastble:FastBleLib 2.3.x, not served by any registry).
 * A small BLE client over the framework: scan through BluetoothLeScanner (devices filtered by the
 * scan rule), connect through BluetoothDevice.connectGatt (connected once services are discovered,
 * with retries and a timeout), write (split into 20-byte packets) and notify (CCCD descriptor) on
 * the service/characteristic UUIDs given. GATT operations of a device run one at a time, each with
 * the operate timeout. All callbacks are delivered on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleConnection> connections = new ConcurrentHashMap<>();

    Context context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled;
    int reConnectCount = 0;
    long reConnectInterval = 5000;
    long operateTimeout = 5000;
    long connectTimeout = 10000;

    // the running scan (main thread only)
    private ScanCallback scanCallback;
    private BleScanCallback userScanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** Retries a failed connection count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    /** Time a write or notify operation may take before it fails with a timeout. */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config == null ? new BleScanRuleConfig.Builder().build() : config;
    }

    BleScanRuleConfig getScanRule() {
        return scanRule;
    }

    void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    private boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    // ---- scan ----

    public void scan(final BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startScan(callback);
            }
        });
    }

    private void startScan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            log("scan not started: " + (scanner == null ? "Bluetooth not enabled" : "already scanning"));
            callback.onScanStarted(false);
            return;
        }
        final ScanCallback frameworkCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFound(result);
                    }
                });
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelScan();
                    }
                });
            }

            private void onFound(ScanResult result) {
                if (scanCallback == this) { // still the running scan
                    handleScanResult(result);
                }
            }
        };
        scanResults.clear();
        scanCallback = frameworkCallback;
        userScanCallback = callback;
        try {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(null, settings, frameworkCallback);
        } catch (RuntimeException e) { // SecurityException without the scan permission
            log("scan not started: " + e);
            scanCallback = null;
            userScanCallback = null;
            callback.onScanStarted(false);
            return;
        }
        callback.onScanStarted(true);
        if (scanRule.getScanTimeOut() > 0) {
            mainHandler.postDelayed(scanTimeoutTask, scanRule.getScanTimeOut());
        }
    }

    private void handleScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), record == null ? null : record.getDeviceName());
        if (!matchesRule(device, record)) {
            return;
        }
        BleScanCallback callback = userScanCallback;
        callback.onLeScan(device);
        String mac = device.getMac();
        if (!scanResults.containsKey(mac)) {
            scanResults.put(mac, device);
            log("found " + device.getName() + " " + mac);
            callback.onScanning(device);
        }
    }

    private boolean matchesRule(BleDevice device, ScanRecord record) {
        String mac = scanRule.getDeviceMac();
        if (mac != null && !mac.isEmpty() && !mac.equalsIgnoreCase(device.getMac())) {
            return false;
        }
        String[] names = scanRule.getDeviceNames();
        if (names != null && names.length > 0) {
            String name = device.getName();
            boolean found = false;
            for (String wanted : names) {
                if (wanted != null && name != null
                        && (scanRule.isFuzzy() ? name.contains(wanted) : name.equals(wanted))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        UUID[] uuids = scanRule.getServiceUuids();
        if (uuids != null && uuids.length > 0) {
            List<ParcelUuid> advertised = record == null ? null : record.getServiceUuids();
            if (advertised == null) {
                return false;
            }
            for (UUID uuid : uuids) {
                if (advertised.contains(new ParcelUuid(uuid))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** Stops the running scan; its callback gets onScanFinished with the devices found. */
    public void cancelScan() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(scanTimeoutTask);
                ScanCallback frameworkCallback = scanCallback;
                BleScanCallback callback = userScanCallback;
                if (frameworkCallback == null) {
                    return;
                }
                scanCallback = null;
                userScanCallback = null;
                try {
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(frameworkCallback);
                    }
                } catch (RuntimeException e) { // adapter turned off, or no permission
                    log("stopScan: " + e);
                }
                callback.onScanFinished(new ArrayList<>(scanResults.values()));
            }
        });
    }

    // ---- connection ----

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Not Found Device Exception Occurred!"));
            return null;
        }
        if (context == null || !isBlueEnable()) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        BleConnection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        BleConnection connection = new BleConnection(this, bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        return connection.connect();
    }

    void removeConnection(BleConnection connection) {
        connections.remove(connection.device.getMac(), connection);
    }

    private BleConnection connectionOf(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return null;
        }
        return connections.get(bleDevice.getMac());
    }

    public boolean isConnected(BleDevice bleDevice) {
        BleConnection connection = connectionOf(bleDevice);
        return connection != null && connection.isConnected();
    }

    /** Closes the device's connection; its callback gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        final BleConnection connection = connectionOf(bleDevice);
        if (connection != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            });
        }
    }

    // ---- operations ----

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        callback.setKey(uuidWrite);
        callback.setHandler(mainHandler);
        BleConnection connection = connectionOf(bleDevice);
        if (data == null || data.length == 0) {
            BleConnection.deliverWriteFailure(callback, new BleException(BleException.ERROR_CODE_OTHER, "the data to be written is empty"));
        } else if (connection == null || !connection.isConnected()) {
            BleConnection.deliverWriteFailure(callback, new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else {
            connection.write(uuidService, uuidWrite, data, callback);
        }
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        callback.setKey(uuidNotify);
        callback.setHandler(mainHandler);
        BleConnection connection = connectionOf(bleDevice);
        if (connection == null || !connection.isConnected()) {
            BleConnection.deliverNotifyFailure(callback, new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else {
            connection.notify(uuidService, uuidNotify, callback);
        }
    }

    void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
