/*
 * Checks the Gravity II calibration page. The zero value set on the gimbal must show, and the
 * motor checkbox must switch gimbal.motor and its icon. While the motor is on, both calibrations
 * must be refused with a toast. After leaving the page, status polling (27) must go on while
 * command 5 stops.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JZGITest extends GIScreen {
    /**
     * Returns the resource id the checkbox background was created from, to compare with the motor
     * on and off mipmaps.
     */
    int motorIcon() {
        return shadowOf(view(R.id.checkbox).getBackground()).getCreatedFromResId();
    }

    @Test
    public void motorCalibrationsAndZeroValue() {
        gimbal.zero = 1234;
        connect();
        tap(R.id.rl_jz);
        Host.runUntil("zero value", 3000, () -> text(R.id.tv_lwjz_content).equals("1234"));
        assertEquals(screen.getString(R.string.Calibrationsuccessful), text(R.id.tv_tip));

        tap(R.id.checkbox);
        assertEquals(1, gimbal.motor);
        assertTrue(((CheckBox) view(R.id.checkbox)).isChecked());
        assertEquals(R.mipmap.icon_dj_on_2, motorIcon());
        // Toasts are reset before each refused click, so toasted sees only that click's toast. The
        // unchanged frame count proves neither calibration was sent.
        ShadowToast.reset();
        int sent = gimbal.frames().size();
        view(R.id.rl_gyro_deal).performClick();
        assertTrue(toasted(R.string.Pleaseturnofthemotorbeforecalibration));
        ShadowToast.reset();
        view(R.id.rl_lwjz_deal).performClick();
        assertTrue(toasted(R.string.Pleaseturnofthemotorbeforecalibration));
        assertEquals(sent, gimbal.frames().size());

        tap(R.id.checkbox);
        assertEquals(0, gimbal.motor);
        assertFalse(((CheckBox) view(R.id.checkbox)).isChecked());
        assertEquals(R.mipmap.icon_dj_off_2, motorIcon());
        int zero = count(5);
        // With the motor off, a plain click with no wait already adds one frame of command 5.
        view(R.id.rl_lwjz_deal).performClick();
        assertEquals(zero + 1, count(5));
        tap(R.id.rl_gyro_deal);
        assertEquals(1, count(6));
        assertEquals(screen.getString(R.string.Iscalibratingpleaseremainstationary), text(R.id.tv_tip));
        // tv_zdtc sends command 1 once.
        tap(R.id.tv_zdtc);
        assertEquals(1, count(1));

        tap(R.id.ll_back);
        // Counts are taken after leaving the page: more status frames must arrive within 3000 ms,
        // while command 5 stays unchanged.
        int status = count(27);
        zero = count(5);
        Host.run(3000);
        assertTrue(count(27) > status);
        assertEquals(zero, count(5));
    }
}
