/*
 * Robolectric checks of DeviceConfig's static helpers: the two device-name filters, the service
 * and characteristic UUIDs, and that a write fails when no service is running.
 */
package com.lanbenix.gravity.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    @Test
    public void nameFiltersMatchPrefixIgnoringCase() {
        assertTrue(DeviceConfig.isDeviceNameOk("LANBENIX_1"));
        assertTrue(DeviceConfig.isDeviceNameOk("lanbenix_x"));
        // The first filter needs the underscore after the prefix; null and empty names are
        // rejected rather than throwing.
        assertFalse(DeviceConfig.isDeviceNameOk("LANBENIX1"));
        assertFalse(DeviceConfig.isDeviceNameOk("ACME_1"));
        assertFalse(DeviceConfig.isDeviceNameOk(""));
        assertFalse(DeviceConfig.isDeviceNameOk(null));

        // The second filter accepts the prefix with or without the underscore, but only at the
        // start of the name.
        assertTrue(DeviceConfig.isDeviceNameOkV2("LANBENIX1"));
        assertTrue(DeviceConfig.isDeviceNameOkV2("lanbenix_x"));
        assertFalse(DeviceConfig.isDeviceNameOkV2("X_LANBENIX"));
        assertFalse(DeviceConfig.isDeviceNameOkV2(null));
    }

    @Test
    public void uuidsAreFfe0AndFfe1OnTheBluetoothBase() {
        assertEquals("0000ffe0-0000-1000-8000-00805f9b34fb", DeviceConfig.UUID_SERVICE.toString());
        assertEquals("0000ffe1-0000-1000-8000-00805f9b34fb", DeviceConfig.UUID_CHARACTERISTIC.toString());
    }

    @Test
    public void writeFailsWithoutRunningService() {
        assertFalse(DeviceConfig.writebledata(new byte[]{1, 2}));
    }
}
