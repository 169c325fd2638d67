/*
 * Part of the FastBle stand-in (com.clj.fastble:FastBleLib, not served by any registry): the GATT
 * connection of one device. Connects (connectGatt, then service discovery), retries and times out
 * as BleManager is set; runs the device's write/notify operations one at a time; routes
 * notifications to the callback registered for the characteristic. State changes happen on the
 * main thread; framework callbacks (binder threads) are posted there.
 */
package com.clj.fastble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;

import com.clj.fastble.callback.BleBaseCallback;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class BleConnection extends BluetoothGattCallback {
    static final int PACKET_SIZE = 20;
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CLOSED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    final BleDevice device;
    private final BleManager manager;
    private final BleGattCallback callback;
    private final Handler handler;
    private final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private final ArrayDeque<Operation> operations = new ArrayDeque<>();

    private volatile int state = CLOSED;
    private BluetoothGatt gatt;
    private int retries;
    private Operation current;

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == CONNECTING) {
                connectFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        }
    };
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (state == CONNECTING) {
                openGatt();
            }
        }
    };
    private final Runnable operationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Operation operation = current;
            if (operation != null) {
                current = null;
                operation.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                nextOperation();
            }
        }
    };

    BleConnection(BleManager manager, BleDevice device, BleGattCallback callback) {
        this.manager = manager;
        this.device = device;
        this.callback = callback;
        this.handler = manager.mainHandler;
    }

    boolean isConnected() {
        return state == CONNECTED;
    }

    BluetoothGatt connect() {
        state = CONNECTING;
        callback.onStartConnect();
        openGatt();
        return gatt;
    }

    private void openGatt() {
        BluetoothDevice remote = device.getDevice();
        boolean autoConnect = manager.getScanRule().isAutoConnect();
        try {
            gatt = Build.VERSION.SDK_INT >= 23
                    ? remote.connectGatt(manager.context, autoConnect, this, BluetoothDevice.TRANSPORT_LE)
                    : remote.connectGatt(manager.context, autoConnect, this);
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null) {
            connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "GATT connection could not be opened"));
            return;
        }
        manager.log("connecting " + device.getMac());
        handler.removeCallbacks(connectTimeoutTask);
        handler.postDelayed(connectTimeoutTask, manager.connectTimeout);
    }

    private void connectFailed(BleException exception) {
        handler.removeCallbacks(connectTimeoutTask);
        closeGatt();
        if (retries < manager.reConnectCount) {
            retries++;
            manager.log("connect failed, retry " + retries + ": " + exception);
            handler.postDelayed(retryTask, manager.reConnectInterval);
            return;
        }
        state = CLOSED;
        manager.removeConnection(this);
        callback.onConnectFail(device, exception);
    }

    /** Active disconnect (BleManager.disconnect). */
    void disconnect() {
        if (state == CONNECTED) {
            BluetoothGatt closing = gatt;
            try {
                closing.disconnect();
            } catch (SecurityException ignored) {
                // closed below all the same
            }
            lost(true, closing, BluetoothGatt.GATT_SUCCESS);
        } else {
            close();
        }
    }

    /** Ends the connection without telling the callback (replaced by a new connect). */
    void close() {
        state = CLOSED;
        handler.removeCallbacks(connectTimeoutTask);
        handler.removeCallbacks(retryTask);
        failOperations();
        closeGatt();
        manager.removeConnection(this);
    }

    private void lost(boolean active, BluetoothGatt closing, int status) {
        state = CLOSED;
        failOperations();
        closeGatt();
        notifyCallbacks.clear();
        manager.removeConnection(this);
        manager.log("disconnected " + device.getMac() + (active ? " (active)" : ", status " + status));
        callback.onDisConnected(active, device, closing, status);
    }

    private void closeGatt() {
        if (gatt != null) {
            try {
                gatt.close();
            } catch (SecurityException ignored) {
                // nothing more can be done
            }
            gatt = null;
        }
    }

    // ---- framework callbacks (any thread) ----

    @Override
    public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g != gatt) {
                    return; // a closed attempt
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (state == CONNECTING && !discoverServices(g)) {
                        connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "GATT discover services exception occurred!"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (state == CONNECTING) {
                        connectFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
                    } else if (state == CONNECTED) {
                        lost(false, g, status);
                    }
                }
            }
        });
    }

    private static boolean discoverServices(BluetoothGatt g) {
        try {
            return g.discoverServices();
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt g, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g != gatt || state != CONNECTING) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services failed, status: " + status));
                    return;
                }
                handler.removeCallbacks(connectTimeoutTask);
                state = CONNECTED;
                manager.log("connected " + device.getMac());
                callback.onConnectSuccess(device, g, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
        final UUID uuid = characteristic.getUuid();
        handler.post(new Runnable() {
            @Override
            public void run() {
                completeOperation(uuid, null, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
        final UUID uuid = descriptor.getCharacteristic().getUuid();
        final UUID descriptorUuid = descriptor.getUuid();
        handler.post(new Runnable() {
            @Override
            public void run() {
                completeOperation(uuid, descriptorUuid, status);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
        deliverNotification(characteristic.getUuid(), value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        // before API 33 only this one is called
        deliverNotification(characteristic.getUuid(), characteristic.getValue());
    }

    private void deliverNotification(UUID uuid, byte[] value) {
        final BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
        if (notifyCallback == null || value == null) {
            return;
        }
        final byte[] copy = value.clone();
        post(notifyCallback, new Runnable() {
            @Override
            public void run() {
                notifyCallback.onCharacteristicChanged(copy);
            }
        });
    }

    // ---- operations (main thread) ----

    void write(String uuidService, String uuidWrite, byte[] data, BleWriteCallback writeCallback) {
        enqueue(new WriteOperation(uuidService, uuidWrite, data.clone(), writeCallback));
    }

    void notify(String uuidService, String uuidNotify, BleNotifyCallback notifyCallback) {
        enqueue(new NotifyOperation(uuidService, uuidNotify, notifyCallback));
    }

    private void enqueue(final Operation operation) {
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTED) {
                    operation.fail(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                    return;
                }
                operations.add(operation);
                if (current == null) {
                    nextOperation();
                }
            }
        });
    }

    private void nextOperation() {
        while ((current = operations.poll()) != null) {
            if (current.start()) {
                handler.postDelayed(operationTimeoutTask, manager.operateTimeout);
                return;
            }
        }
    }

    private void completeOperation(UUID characteristicUuid, UUID descriptorUuid, int status) {
        Operation operation = current;
        if (operation == null || !operation.matches(characteristicUuid, descriptorUuid)) {
            return;
        }
        handler.removeCallbacks(operationTimeoutTask);
        if (operation.complete(status)) {
            current = null;
            nextOperation();
        } else {
            handler.postDelayed(operationTimeoutTask, manager.operateTimeout);
        }
    }

    private void failOperations() {
        handler.removeCallbacks(operationTimeoutTask);
        BleException exception = new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
        if (current != null) {
            current.fail(exception);
            current = null;
        }
        Operation operation;
        while ((operation = operations.poll()) != null) {
            operation.fail(exception);
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(String uuidService, String uuidCharacteristic) {
        try {
            BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null; // not a UUID
        }
    }

    static void post(BleBaseCallback target, Runnable task) {
        Handler h = target.getHandler();
        if (h != null) {
            h.post(task);
        } else {
            task.run();
        }
    }

    static void deliverWriteFailure(final BleWriteCallback writeCallback, final BleException exception) {
        post(writeCallback, new Runnable() {
            @Override
            public void run() {
                writeCallback.onWriteFailure(exception);
            }
        });
    }

    static void deliverNotifyFailure(final BleNotifyCallback notifyCallback, final BleException exception) {
        post(notifyCallback, new Runnable() {
            @Override
            public void run() {
                notifyCallback.onNotifyFailure(exception);
            }
        });
    }

    private abstract static class Operation {
        /** Starts the operation; false when it could not (it reported the failure itself). */
        abstract boolean start();

        abstract boolean matches(UUID characteristicUuid, UUID descriptorUuid);

        /** The GATT step finished with status; true when the whole operation is done. */
        abstract boolean complete(int status);

        abstract void fail(BleException exception);
    }

    /** Writes data in 20-byte packets, one after the other. */
    private class WriteOperation extends Operation {
        private final String uuidService;
        private final String uuidWrite;
        private final byte[] data;
        private final BleWriteCallback writeCallback;
        private final int total;
        private BluetoothGattCharacteristic characteristic;
        private int writeType;
        private int index;
        private byte[] packet;

        WriteOperation(String uuidService, String uuidWrite, byte[] data, BleWriteCallback writeCallback) {
            this.uuidService = uuidService;
            this.uuidWrite = uuidWrite;
            this.data = data;
            this.writeCallback = writeCallback;
            this.total = (data.length + PACKET_SIZE - 1) / PACKET_SIZE;
        }

        @Override
        boolean start() {
            characteristic = findCharacteristic(uuidService, uuidWrite);
            if (characteristic == null) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not found!"));
                return false;
            }
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            } else {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
                return false;
            }
            return writePacket();
        }

        private boolean writePacket() {
            int from = index * PACKET_SIZE;
            packet = Arrays.copyOfRange(data, from, Math.min(data.length, from + PACKET_SIZE));
            if (!writeCharacteristic(gatt, characteristic, packet, writeType)) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
                return false;
            }
            return true;
        }

        @Override
        boolean matches(UUID characteristicUuid, UUID descriptorUuid) {
            return descriptorUuid == null && characteristic.getUuid().equals(characteristicUuid);
        }

        @Override
        boolean complete(int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
                return true;
            }
            final int written = ++index;
            final byte[] justWrite = packet;
            post(writeCallback, new Runnable() {
                @Override
                public void run() {
                    writeCallback.onWriteSuccess(written, total, justWrite);
                }
            });
            return index >= total || !writePacket();
        }

        @Override
        void fail(BleException exception) {
            deliverWriteFailure(writeCallback, exception);
        }
    }

    /** Enables notifications: registers the callback, then writes the CCCD descriptor. */
    private class NotifyOperation extends Operation {
        private final String uuidService;
        private final String uuidNotify;
        private final BleNotifyCallback notifyCallback;
        private BluetoothGattDescriptor descriptor;

        NotifyOperation(String uuidService, String uuidNotify, BleNotifyCallback notifyCallback) {
            this.uuidService = uuidService;
            this.uuidNotify = uuidNotify;
            this.notifyCallback = notifyCallback;
        }

        @Override
        boolean start() {
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuidService, uuidNotify);
            if (characteristic == null) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not found!"));
                return false;
            }
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
                return false;
            }
            descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "descriptor equals null"));
                return false;
            }
            notifyCallbacks.put(characteristic.getUuid(), notifyCallback);
            if (!enableNotification(gatt, characteristic, descriptor)) {
                notifyCallbacks.remove(characteristic.getUuid(), notifyCallback);
                fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail"));
                return false;
            }
            return true;
        }

        @Override
        boolean matches(UUID characteristicUuid, UUID descriptorUuid) {
            return CLIENT_CONFIG.equals(descriptorUuid)
                    && descriptor.getCharacteristic().getUuid().equals(characteristicUuid);
        }

        @Override
        boolean complete(int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(notifyCallback, new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback.onNotifySuccess();
                    }
                });
            } else {
                fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
            }
            return true;
        }

        @Override
        void fail(BleException exception) {
            deliverNotifyFailure(notifyCallback, exception);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean writeCharacteristic(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int writeType) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                return g.writeCharacteristic(c, value, writeType) == BluetoothStatusCodes.SUCCESS;
            }
            c.setWriteType(writeType);
            c.setValue(value);
            return g.writeCharacteristic(c);
        } catch (SecurityException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean enableNotification(BluetoothGatt g, BluetoothGattCharacteristic c, BluetoothGattDescriptor d) {
        try {
            if (!g.setCharacteristicNotification(c, true)) {
                return false;
            }
            byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            if (Build.VERSION.SDK_INT >= 33) {
                return g.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS;
            }
            d.setValue(value);
            return g.writeDescriptor(d);
        } catch (SecurityException e) {
            return false;
        }
    }
}
