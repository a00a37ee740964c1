/*
 * Stand-in for the "Ambient Color LED" module, a Bluetooth LE device that is not rebuilt here: a plain model on
 * Robolectric's Bluetooth shadows. While in range it answers the app's LE scans; on connectGatt it offers the LED
 * GATT service, keeps what the app writes (current colour, dual packet, mode packet) and, on a save packet,
 * stores the current colour, which the next connect reads back. At power-on it shows its stored colour.
 */
package com.privoria.led.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.privoria.led.BluetoothLeService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class LedModule {

    public static final String NAME = "Ambient Color LED";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    private static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /** Settings of a run: firmware version (1 has neither version nor dual characteristic), range, and the connection failures. */
    public volatile int version = 2;
    public volatile boolean inRange = true, hasLedService = true, colourReadable = true;

    /** What the module holds. */
    public volatile int storedColour, currentColour;
    public volatile byte[] dual = new byte[8], mode = new byte[4];

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public LedModule(int storedColour) {
        this.storedColour = currentColour = storedColour;
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::connectGatt);
        handler.post(advertise);
    }

    /** Every 100 ms, while in range, each running LE scan sees the module. */
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange) {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    // Every sighting reports a fixed signal strength of -60 and an empty scan
                    // record, whereas a real device's signal strength varies with its distance.
                    scan.onLeScan(device, -60, new byte[0]);
                }
            }
            handler.postDelayed(this, 100);
        }
    };

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void connectGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Answer(shadow.getGattCallback()));
        shadow.addDiscoverableService(new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        if (hasLedService) {
            BluetoothGattService led = new BluetoothGattService(BluetoothLeService.LED_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            led.addCharacteristic(characteristic(BluetoothLeService.COLOR_CHAR, colourReadable));
            if (version >= 2) {
                led.addCharacteristic(characteristic(BluetoothLeService.VERSION_CHAR, true));
                led.addCharacteristic(characteristic(BluetoothLeService.DUAL_CHAR, false));
            }
            led.addCharacteristic(characteristic(BluetoothLeService.MODE_CHAR, false));
            shadow.addDiscoverableService(led);
        }
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean readable) {
        int properties = BluetoothGattCharacteristic.PROPERTY_WRITE
                | (readable ? BluetoothGattCharacteristic.PROPERTY_READ : 0);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[0]);
        return c;
    }

    /** The module's side of each request, answered through the app's callback. */
    private class Answer extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Answer(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            UUID uuid = c.getUuid();
            c.setValue(uuid.equals(BluetoothLeService.COLOR_CHAR) ? ByteBuffer.allocate(4).putInt(storedColour).array()
                    : new byte[]{(byte) version});
            app.onCharacteristicRead(gatt, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            UUID uuid = c.getUuid();
            if (uuid.equals(BluetoothLeService.COLOR_CHAR)) {
                currentColour = ByteBuffer.wrap(value).getInt();
            } else if (uuid.equals(BluetoothLeService.DUAL_CHAR)) {
                dual = value;
            } else if (uuid.equals(BluetoothLeService.MODE_CHAR)) {
                mode = value;
                if (value[1] == 0x01) storedColour = currentColour;
            }
            app.onCharacteristicWrite(gatt, c, status);
        }
    }

    @Override
    public String toString() {
        return String.format("module %s v%d: current colour #%08X, stored colour #%08X, dual %s, mode %s",
                NAME, version, currentColour, storedColour, hex(dual), hex(mode));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02X ", b));
        return s.toString().trim();
    }
}
