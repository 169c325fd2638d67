// Stand-in for the robot's Bluetooth LE side (a device the app drives over FastBle): it advertises on Robolectric's
// Bluetooth, serves the control service (fff0: fff3 joystick writes, fff2 commands written and acknowledged by
// notification, fff4 notify), keeps the joystick's last speed, the voices added, the media played and acknowledges
// each command as the app's protocol expects ([0xD3][frame][length][cmd][checksum]).
package com.velleza.robot;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.velleza.smartrobot.utils.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleRobot {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID JOYSTICK = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMANDS = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID EVENTS = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte JOYSTICK_CMD = (byte) 0xC1;
    private static final byte ADD_VOICE = (byte) 0xA2;
    private static final byte ACK = (byte) 0xD3;

    public final BluetoothDevice device;
    /** The joystick's last speed (x, y). */
    public volatile int x, y;
    public final List<String> voices = new CopyOnWriteArrayList<String>();
    /** The other commands carried out ("MU:0" ...). */
    public final List<String> done = new CopyOnWriteArrayList<String>();
    private final ByteArrayOutputStream voice = new ByteArrayOutputStream();

    public BleRobot(String mac, String name) {
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Advertises: the scans started from now on find it. */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(JOYSTICK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattCharacteristic commands = characteristic(COMMANDS, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(commands);
        service.addCharacteristic(characteristic(EVENTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(commands);
        shadow.allowCharacteristicNotification(service.getCharacteristic(EVENTS));
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                received(g, app, commands, packet);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                app.onCharacteristicChanged(g, c, value);
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private void received(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic commands, byte[] packet) {
        if (!ProtocolUtils.checkPacket(packet)) {
            return;
        }
        byte[] data = new byte[packet.length - 5];
        System.arraycopy(packet, 4, data, 0, data.length);
        if (packet[0] == JOYSTICK_CMD) {
            x = (data[0] == 1 ? -1 : 1) * (((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
            y = (data[3] == 1 ? -1 : 1) * (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
            return;
        }
        if (packet[0] == ADD_VOICE) {
            voice.write(data, 0, data.length);
            if (packet[1] == 1) { // the last segment
                voices.add(new String(voice.toByteArray(), StandardCharsets.UTF_8));
                voice.reset();
            }
        } else {
            done.add(new String(data, StandardCharsets.UTF_8));
        }
        // the acknowledgement comes a moment later, as a notification
        byte[] ack = ProtocolUtils.buildPacket(ACK, new byte[]{packet[0]}, 1);
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            commands.setValue(ack);
            app.onCharacteristicChanged(gatt, commands, ack);
        }).start();
    }
}
