package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Base of a queued write: the characteristic it targets. Subclasses add the value.
 */
public class BleWriteOperate {
    protected final BluetoothGattCharacteristic mCharacteristic;

    public BleWriteOperate(BluetoothGattCharacteristic characteristic) {
        mCharacteristic = characteristic;
    }
}
