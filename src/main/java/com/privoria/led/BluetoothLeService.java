/*
 * Holds at most one GATT connection to the LED module for an activity bound in the same process,
 * and turns each callback into a broadcast. A connect leads to ACTION_GATT_CONNECTED and then at
 * once to service discovery, whose outcome tells whether the LED service is there. The read and
 * write methods find their characteristics only after discovery, because each looks them up
 * through that service on the current connection. Reads answer later through the callback, or at
 * once with a failure broadcast when they cannot start. Writes report back only for a mode packet
 * that carries the save flag. The mBluetoothGatt field is shared by the public methods and the
 * callbacks, and connect and close replace or clear it.
 */
package com.privoria.led;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Talks GATT to the LED module and reports each step to ColorpickerActivity as a broadcast whose
 * action is one of the strings in the activity's intent filter.
 */
public class BluetoothLeService extends Service {

    /**
     * Receivers match on these action strings; NVM_COLOR and MODULE_VERSION below are extra keys
     * on those intents, not actions.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_SERVICES_NOT_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_NOT_DISCOVERED";
    public static final String ACTION_NVM_READ_SUCCESS = "com.example.bluetooth.le.ACTION_NVM_READ_SUCCESS";
    public static final String ACTION_NVM_READ_FAIL = "com.example.bluetooth.le.ACTION_NVM_READ_FAIL";
    public static final String ACTION_NVM_SAVE_SUCCESS = "com.example.bluetooth.le.ACTION_NVM_SAVE_SUCCESS";
    public static final String ACTION_FINAL_READ_SUCCESS = "com.example.bluetooth.le.ACTION_FINAL_READ_SUCCESS";
    public static final String NVM_COLOR = "com.example.bluetooth.le.NVM_COLOR";
    public static final String MODULE_VERSION = "com.example.bluetooth.le.MODULE_VERSION";

    /**
     * Every characteristic is looked up under this service, so a device without it gets no reads
     * or writes.
     */
    public static final UUID LED_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** 4 bytes, the colour int big-endian: read gives the stored colour, write shows a colour. */
    public static final UUID COLOR_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** 1 byte; version 1 modules lack it. */
    public static final UUID VERSION_CHAR = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** 8 bytes: brightness, ch1 R G B, ch2 R G B, period. */
    public static final UUID DUAL_CHAR = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    /** 4 bytes: mode, save flag, period, brightness. */
    public static final UUID MODE_CHAR = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Null before connect and after close, and then every read and write finds no characteristic.
     */
    private BluetoothGatt mBluetoothGatt;

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can take the service from the binder.
         */
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Intermediate states and the status argument are ignored; only fully connected and
            // fully disconnected are reported.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts only after the connected broadcast has gone out, and its result
                // arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A discovery that succeeds on a device without the LED service still counts as not
            // discovered, so each finished discovery gives exactly one of the two outcomes.
            boolean found = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(LED_SERVICE) != null;
            sendBroadcast(new Intent(found ? ACTION_GATT_SERVICES_DISCOVERED : ACTION_GATT_SERVICES_NOT_DISCOVERED));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            boolean ok = status == BluetoothGatt.GATT_SUCCESS && value != null;
            if (COLOR_CHAR.equals(characteristic.getUuid())) {
                // Exactly four bytes are required, and a shorter or longer value fails like an
                // unsuccessful read; the bytes FF 66 99 CC give the extra 0xFF6699CC.
                if (ok && value.length == 4) {
                    sendBroadcast(new Intent(ACTION_NVM_READ_SUCCESS).putExtra(NVM_COLOR, toInt(value)));
                } else {
                    sendBroadcast(new Intent(ACTION_NVM_READ_FAIL));
                }
            } else if (VERSION_CHAR.equals(characteristic.getUuid())) {
                // A version read always ends in this broadcast. The MODULE_VERSION extra is
                // missing when the read failed or returned nothing, and the mask keeps it in 0 to
                // 255, so a byte of 0xFE gives 254, not -2.
                Intent intent = new Intent(ACTION_FINAL_READ_SUCCESS);
                if (ok && value.length > 0) intent.putExtra(MODULE_VERSION, value[0] & 0xFF);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // Only a successful write to the mode characteristic whose second byte, the save flag,
            // is 0x01 is reported; colour writes, dual writes and failed writes give no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS && MODE_CHAR.equals(characteristic.getUuid())
                    && value != null && value.length > 1 && value[1] == 0x01) {
                sendBroadcast(new Intent(ACTION_NVM_SAVE_SUCCESS));
            }
        }
    };

    /**
     * Big-endian, and each byte is masked so its sign does not spread: without the mask, 0x99
     * taken as -103 would set bits 8 to 31. It needs at least four bytes.
     */
    private static int toInt(byte[] b) {
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public boolean connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Returns false, leaving any open connection as it is, when there is no adapter or no
        // address.
        if (adapter == null || address == null) return false;
        // Any earlier connection is closed first, so the field never holds more than one.
        close();
        // With autoConnect false the connection is attempted directly. A true result only means
        // the attempt started, and the outcome comes through onConnectionStateChange.
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void close() {
        // Calling close twice, or before connect, does nothing.
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Read once into a local so the null check and the lookup use the same object.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(LED_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    public void readColorChar() {
        BluetoothGattCharacteristic c = characteristic(COLOR_CHAR);
        // A read that cannot start is reported as a failure at once, so the receiver gets a reply
        // either way.
        if (c == null || !mBluetoothGatt.readCharacteristic(c)) sendBroadcast(new Intent(ACTION_NVM_READ_FAIL));
    }

    /** A module without the version characteristic is version 1: the broadcast then has no extra. */
    public void readmoduleversion() {
        BluetoothGattCharacteristic c = characteristic(VERSION_CHAR);
        // This also covers a read that cannot start, so the activity still gets its final
        // broadcast, then without a version.
        if (c == null || !mBluetoothGatt.readCharacteristic(c)) sendBroadcast(new Intent(ACTION_FINAL_READ_SUCCESS));
    }

    /**
     * Synchronized on the service, so one caller's setValue and writeCharacteristic are not
     * interleaved with another's. A missing characteristic, such as DUAL_CHAR on a version 1
     * module, makes the write do nothing.
     */
    private synchronized void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        if (c == null) return;
        c.setValue(value);
        mBluetoothGatt.writeCharacteristic(c);
    }

    public void writeColorChar(int color) {
        // Four bytes, alpha first: 0x007F0000 becomes 00 7F 00 00.
        write(COLOR_CHAR, new byte[]{(byte) (color >> 24), (byte) (color >> 16), (byte) (color >> 8), (byte) color});
    }

    public void writeColorChar_2ch(byte brightness, int ch1, int ch2, byte period) {
        // The alpha byte of each channel is dropped, so ch1 0xFFFF0000 gives FF 00 00 and the
        // packet is always eight bytes.
        write(DUAL_CHAR, new byte[]{brightness, (byte) (ch1 >> 16), (byte) (ch1 >> 8), (byte) ch1,
                (byte) (ch2 >> 16), (byte) (ch2 >> 8), (byte) ch2, period});
    }

    public void saveRandomMode(byte[] packet) {
        // The characteristic gets a copy, so the caller may go on changing its own array.
        write(MODE_CHAR, packet.clone());
    }
}
