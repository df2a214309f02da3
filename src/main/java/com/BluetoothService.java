package com;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.zenrerio.module.padbotsdk.PadBotSdk;

import java.util.UUID;

/**
 * Holds the app's Bluetooth adapter and the LE connection to the robot. Once the robot's services
 * are discovered the connection is handed to PadBotSdk, which sends the robot's commands; what
 * the robot notifies goes to the listener given to connect.
 */
public class BluetoothService {
    private static final BluetoothService INSTANCE = new BluetoothService();
    /** The standard Client Characteristic Configuration descriptor, written to turn notifications on. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Set by the app from BluetoothManager; null where the device has no Bluetooth. */
    public BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BluetoothListener listener;

    public static BluetoothService getInstance() {
        return INSTANCE;
    }

    /**
     * Starts connecting to the robot at this MAC address and drops any earlier connection. Returns
     * false when there is no adapter, the address is not valid or the connection can't be started.
     */
    public synchronized boolean connect(String mac, BluetoothListener listener) {
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        close();
        this.listener = listener;
        PadBotSdk.init();
        try {
            // connectGatt does not use its context.
            gatt = bluetoothAdapter.getRemoteDevice(mac).connectGatt(null, false, callback);
        } catch (SecurityException e) {
            gatt = null; // no Bluetooth permission
        }
        return gatt != null;
    }

    private synchronized void close() {
        if (gatt != null) {
            PadBotSdk.clearBluetooth();
            gatt.close();
            gatt = null;
        }
    }

    private synchronized void onDisconnected(BluetoothGatt g) {
        if (g == gatt) {
            close();
        }
    }

    /** Turns on notifications of the robot's notify characteristic, in whichever service has it. */
    private static void enableNotify(BluetoothGatt g) {
        UUID uuid = UUID.fromString(PadBotSdk.getNotifyCharactUuid());
        for (BluetoothGattService service : g.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            if (ch != null) {
                g.setCharacteristicNotification(ch, true);
                BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
                if (d != null) {
                    d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(d);
                }
                return;
            }
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                PadBotSdk.setupBluetooth(g);
                enableNotify(g);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            final String value = ch.getStringValue(0);
            final BluetoothListener l = listener;
            if (l != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.setupTextView(value);
                    }
                });
            }
        }
    };
}
