package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events that DJBleService reports to its registered callbacks (see DJBleService.addCallback).
 * They arrive on Bluetooth binder threads, not on the UI thread.
 */
public interface IServiceCallback {

    void onBLEDeviceConnected(LocalDeviceEntity entity, BluetoothGatt gatt);

    void onBLEDeviceDisConnected(LocalDeviceEntity entity, BluetoothGatt gatt);

    /**
     * @param showToast  whether the failure should be shown to the user
     * @param fronServer true when the GATT reported the failure, false when the app closed it
     */
    void onBLEDeviceConnecError(LocalDeviceEntity entity, boolean showToast, boolean fronServer);

    void onBLEServiceFound(LocalDeviceEntity entity, BluetoothGatt gatt, List<BluetoothGattService> gattServices);

    void onNoBLEServiceFound();

    void onReadRemoteRssi(LocalDeviceEntity entity, BluetoothGatt gatt, int rssi, boolean success);

    void onReliableWriteCompleted(LocalDeviceEntity entity, BluetoothGatt gatt, boolean success);

    void onCharacteristicChanged(LocalDeviceEntity entity, BluetoothGatt gatt, String characteristicUuid, byte[] value);

    void onCharacteristicRead(LocalDeviceEntity entity, BluetoothGatt gatt, String characteristicUuid, byte[] value,
                              boolean success);

    void onCharacteristicWrite(LocalDeviceEntity entity, BluetoothGatt gatt, String characteristicUuid, byte[] value,
                               boolean success);

    void onDescriptorRead(LocalDeviceEntity entity, BluetoothGatt gatt, String descriptorUuid, byte[] value,
                          boolean success);

    void onDescriptorWrite(LocalDeviceEntity entity, BluetoothGatt gatt, String descriptorUuid, byte[] value,
                           boolean success);
}
