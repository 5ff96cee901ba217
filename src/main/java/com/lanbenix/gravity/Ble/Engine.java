package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the BluetoothGatt to LocalDeviceEntity map, so GATT callbacks can tell
 * which device they belong to. DJBleService also locks this instance while it swaps its GATT.
 */
public class Engine {
    private static Engine sInstance;

    private final Map<BluetoothGatt, LocalDeviceEntity> mGattDeviceMap = new HashMap<BluetoothGatt, LocalDeviceEntity>();

    private Engine() {
    }

    public static synchronized Engine getInstance() {
        if (sInstance == null) {
            sInstance = new Engine();
        }
        return sInstance;
    }

    public synchronized void addGatt2DeviceMap(BluetoothGatt gatt, LocalDeviceEntity device) {
        // connectGatt may return null; there is nothing to map then.
        if (gatt != null) {
            mGattDeviceMap.put(gatt, device);
        }
    }

    public synchronized void removeGattFromDeviceMap(BluetoothGatt gatt) {
        mGattDeviceMap.remove(gatt);
    }

    /**
     * Returns null for a GATT that was never added or has been removed.
     */
    public synchronized LocalDeviceEntity getDeviceFromGatt(BluetoothGatt gatt) {
        return mGattDeviceMap.get(gatt);
    }
}
