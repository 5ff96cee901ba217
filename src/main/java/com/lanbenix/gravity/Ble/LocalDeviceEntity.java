package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan. Name and address are read once from the BluetoothDevice; the
 * service connects by the address.
 */
public class LocalDeviceEntity {
    private final String name;
    private final String address;

    public LocalDeviceEntity(BluetoothDevice device) {
        this.name = device.getName();
        this.address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
