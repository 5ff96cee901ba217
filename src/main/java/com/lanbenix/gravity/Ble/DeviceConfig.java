/*
 * Holds the name-prefix filters used to accept devices and the one service/characteristic pair
 * used to send data. writebledata finds that characteristic on DJBleService's current gatt, puts
 * the bytes into it and passes it to mwriteCharacteristic.
 */
package com.lanbenix.gravity.Ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceConfig {

    /**
     * The V1 prefix includes the underscore and the V2 prefix does not, so "LANBENIXPRO" passes
     * only the V2 check.
     */
    public final static String[] DEVICE_FILTER_NAME = {"LANBENIX_"};
    public final static String[] DEVICE_FILTER_NAME_V2 = {"LANBENIX"};

    /**
     * Both UUIDs are built from 16-bit short forms through FormatUtils.convert16to128UUID.
     */
    public static final UUID UUID_SERVICE = UUID.fromString(FormatUtils.convert16to128UUID("FFE0"));
    public static final UUID UUID_CHARACTERISTIC = UUID.fromString(FormatUtils.convert16to128UUID("FFE1"));


    /**
     * Case-insensitive prefix match, so "lanbenix_x" passes and "TILTAX" does not. A null or empty
     * name is rejected.
     */
    public static boolean isDeviceNameOk(String deviceName){
        if(TextUtils.isEmpty(deviceName)){
            return false;
        }

        for(int i=0;i<DEVICE_FILTER_NAME.length;i++){
            String name = DEVICE_FILTER_NAME[i];
            if(deviceName.toLowerCase().startsWith(name.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same case-insensitive prefix test as isDeviceNameOk, but against
     * DEVICE_FILTER_NAME_V2.
     */
    public static boolean isDeviceNameOkV2(String deviceName){
        if(TextUtils.isEmpty(deviceName)){
            return false;
        }

        for(int i=0;i<DEVICE_FILTER_NAME_V2.length;i++){
            String name = DEVICE_FILTER_NAME_V2[i];
            if(deviceName.toLowerCase().startsWith(name.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true once the write has been handed to the service, not when the device acknowledges
     * it. Returns false, logging the data as hex, when the service is not running, no gatt is
     * open, or the service UUID is absent.
     */
    public static boolean writebledata(byte[] data) {

        if (DJBleService.getInstance() != null) {
            BluetoothGatt interGatt = DJBleService.getInstance().getBluetoothGatt();
            if (interGatt != null) {
                BluetoothGattService bgs = interGatt.getService(UUID_SERVICE);
                if (bgs != null) {
                    BluetoothGattCharacteristic bgc = bgs.getCharacteristic(UUID_CHARACTERISTIC);

                    // The bytes are stored on the characteristic because mwriteCharacteristic
                    // sends the value the characteristic holds.
                    bgc.setValue(data);

                    DJBleService.getInstance().mwriteCharacteristic(bgc);
                    return true;
                } else {
                    LogUtil.e("---发送数据失败#:"+ FormatUtils.bytesToHexString(data));
                }
            } else {
                LogUtil.e("---发送数据失败##:"+ FormatUtils.bytesToHexString(data));
            }

        } else {
            LogUtil.e("---服务未启动，发送数据失败3"+ FormatUtils.bytesToHexString(data));
        }
        return false;

    }

    public static boolean writeProtocalData2(byte[] data) {
        return DeviceConfig.writebledata(data);
    }
}
