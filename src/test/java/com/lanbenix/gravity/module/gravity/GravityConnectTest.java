/*
 * Checks how the Gravity screen links to its gimbal and lets go of it. This covers the connect
 * toast and notifications, the display after a drop, and the Bluetooth-enable request. It also
 * covers status-driven temperature and signal icons, sticky EventBus events, and navigation
 * through help, fragment pages and back until the activity finishes. Each test opens the screen
 * through GravityScreen and reads results from views, toasts, Robolectric shadows and the gimbal's
 * counters.
 */
package com.lanbenix.gravity.module.gravity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.events.Leftevents;
import com.lanbenix.gravity.events.Rightevents;
import com.lanbenix.gravity.widget.HelpActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GravityConnectTest extends GravityScreen {
    @Test
    public void connectsAndShowsADrop() {
        connect(101);
        assertTrue(toasted(R.string.success));
        assertTrue(gimbal.notificationsOn());
        // After a drop and 100 ms, the temperature reads Noinfo and the signal icon falls to
        // ic_ble_val0.
        gimbal.drop();
        Host.run(100);
        assertEquals(screen.getString(R.string.Noinfo), text(R.id.tv_temp));
        assertEquals(R.mipmap.ic_ble_val0, rssiIcon());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndLeavesWhenRefused() {
        // Bluetooth is off, so the screen must ask to enable it for a result; answering
        // RESULT_CANCELED must finish the screen.
        open(false, 101);
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void statusSetsTemperatureAndStickiesAndRssiTheSignal() {
        connect(101);
        assertEquals(screen.getString(R.string.TOONormal), text(R.id.tv_temp));
        assertEquals(R.mipmap.ic_ble_val4, rssiIcon());
        // The first status posts sticky Leftevents and Rightevents carrying "0", readable here
        // without a subscriber.
        assertEquals("0", EventBus.getDefault().getStickyEvent(Leftevents.class).getContent());
        assertEquals("0", EventBus.getDefault().getStickyEvent(Rightevents.class).getContent());
        // After 2000 ms of polling, a temperature of 50 must read TOOhigh and an RSSI of -95 must
        // show ic_ble_val1, down from ic_ble_val4.
        gimbal.setTemperature(50);
        gimbal.setRssi(-95);
        Host.run(2000);
        assertEquals(screen.getString(R.string.TOOhigh), text(R.id.tv_temp));
        assertEquals(R.mipmap.ic_ble_val1, rssiIcon());
    }

    @Test
    public void helpOpensHelpAndBackLeavesPages() {
        connect(101);
        ArrayList<View> help = new ArrayList<>();
        // The help view is found by its text "Help", and the first match is clicked.
        screen.getWindow().getDecorView().findViewsWithText(help, "Help", View.FIND_VIEWS_WITH_TEXT);
        help.get(0).performClick();
        HelpActivity helpPage = Host.openStarted(screen);
        helpPage.findViewById(R.id.ll_back).performClick();
        assertTrue(helpPage.isFinishing());

        // rl_dj is clicked twice, once directly and once through click, so two entries land on the
        // back stack and two backs pop both.
        screen.findViewById(R.id.rl_dj).performClick();
        click(R.id.rl_dj);
        assertEquals(2, screen.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.ll_back);
        click(R.id.ll_back);
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.rl_yk);
        // The page opened by rl_yk sends frames of command 0x20.
        assertTrue(count(0x20) > 0);
        // The first back leaves the rl_yk page and the second finishes the screen. closeAll then
        // must bring the disconnect toast, an unlinked gimbal and exactly one unbound service
        // connection.
        click(R.id.ll_back);
        click(R.id.ll_back);
        assertTrue(screen.isFinishing());
        Host.closeAll();
        assertTrue(toasted(R.string.donwline));
        assertFalse(gimbal.linked());
        assertEquals(1, shadowOf(screen.getApplication()).getUnboundServiceConnections().size());
    }

    /**
     * Returns the resource id the RSSI ImageView's drawable was created from, so it can be
     * compared with the ic_ble_val mipmaps.
     */
    private int rssiIcon() {
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_RSSI)).getDrawable()).getCreatedFromResId();
    }
}
