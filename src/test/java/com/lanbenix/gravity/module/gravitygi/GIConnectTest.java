/*
 * Checks Gravity II connection handling with Robolectric's Bluetooth shadows. With a second
 * GravityIIGimbal in range, the app must open GATT only to its own gimbal and reconnect after a
 * drop. It must release the link when the service is destroyed. With no gimbal it must time out,
 * and without BLE support or an adapter it must toast and finish.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.lanbenix.gravity.Ble.DJBleService;
import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.GravityIIGimbal;

@RunWith(RobolectricTestRunner.class)
public class GIConnectTest extends GIScreen {
    @Test
    public void connectsToTheGimbalOnlyAndReconnectsAfterADrop() {
        Host.phone(true);
        GravityIIGimbal other = new GravityIIGimbal("ACME_9", "00:11:22:33:44:77");
        other.putInRange();
        connect();
        assertTrue(gimbal.notificationsOn());
        // No GATT was ever made to the second device's address, so the app picked only its own
        // gimbal.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77"))
                .getBluetoothGatts().isEmpty());
        gimbal.drop();
        int before = count(27);
        // Reconnecting is proven by the status command 27 count growing by at least two after the
        // drop.
        Host.runUntil("status after the drop", 10000, () -> count(27) > before + 1);
        assertTrue(gimbal.notificationsOn());
        // Two GATT objects on the gimbal's address: the first connection and the reconnect.
        assertEquals(2, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"))
                .getBluetoothGatts().size());
        // the phone ends the service with no unbind first: the link it holds goes too
        DJBleService.getInstance().onDestroy();
        assertFalse(gimbal.linked());
    }

    @Test
    public void noGimbalTimesOutAndWithoutBleOrAnAdapterItToastsAndLeaves() {
        Host.phone(true);
        open();
        // With no gimbal in range, 31000 ms must bring the timeout toast.
        Host.run(31000);
        assertTrue(toasted(R.string.timeout));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        open();
        assertTrue(toasted(R.string.ble_not_supported) && screen.isFinishing());
        // The BLE feature is restored before removing adapter support, so the third open fails
        // only on the adapter.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();
        assertTrue(toasted(R.string.error_bluetooth_not_supported) && screen.isFinishing());
    }
}
