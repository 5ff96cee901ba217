/*
 * Checks the Gravity II motor-parameter page. The gimbal's values must appear in nine labels. A
 * value picked on a wheel must go out as a 15-byte frame of command 13, which the gimbal stores
 * and the page shows again after it is reopened. pick is static so that other Gravity II screen
 * tests can reuse it.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DJGIParamsTest extends GIScreen {
    /** The labels in the order of the 15 values of commands 13 and 26 (the first nine). */
    static final int[] LABELS = {R.id.tv_hg_lidu, R.id.tv_fy_lidu, R.id.tv_hx_lidu, R.id.tv_hg_speed,
            R.id.tv_fy_speed, R.id.tv_hx_speed, R.id.tv_hg_fill_light, R.id.tv_fy_fill_light, R.id.tv_hx_fill_light};

    /** Picks value in the wheel dialog that tapping row opens. */
    static void pick(GIScreen screen, int row, int value) {
        screen.tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setValue(value);
        dialog.findViewById(R.id.tv_ok).performClick();
        Host.run(100);
    }

    void showsTheGimbalsValues() {
        // The check waits for the last label, index 8, to match before comparing all nine, because
        // the page fills from the gimbal's answer.
        Host.runUntil("values from the gimbal", 3000, () -> text(R.id.tv_hx_fill_light).equals("" + gimbal.params[8]));
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals("" + gimbal.params[i], text(LABELS[i]));
        }
    }

    @Test
    public void aPickedValueReachesTheGimbalAndComesBack() {
        // Setting params[8] before connect makes the page's first values come from the gimbal.
        gimbal.params[8] = 33;
        connect();
        tap(R.id.rl_dj);
        showsTheGimbalsValues();
        int[] before = gimbal.params.clone();
        pick(this, R.id.rl_fy_speed, 77);
        byte[] sent = last(13);
        assertEquals(15, sent.length);
        before[4] = 77;
        for (int i = 0; i < 15; i++) {
            // & 0xFF reads the signed byte as 0 to 255, so a stored 200 compares equal to byte
            // -56.
            assertEquals(before[i], sent[i] & 0xFF);
            assertEquals(before[i], gimbal.params[i]);
        }
        tap(R.id.ll_back);
        tap(R.id.rl_dj);
        showsTheGimbalsValues();
        assertEquals("77", text(R.id.tv_fy_speed));
    }
}
