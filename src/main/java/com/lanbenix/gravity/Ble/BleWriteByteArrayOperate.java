/*
 * Write operation that carries the byte array to write, along with the characteristic that
 * BleWriteOperate holds.
 */
package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class BleWriteByteArrayOperate extends BleWriteOperate {
    private final byte[] mValue;

    public BleWriteByteArrayOperate(byte[] value, BluetoothGattCharacteristic characteristic) {
        super(characteristic);
        mValue = value;
    }


    public byte[] getmValue() {
        return mValue;
    }
}
