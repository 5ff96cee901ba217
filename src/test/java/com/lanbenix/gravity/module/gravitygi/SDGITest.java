/*
 * Checks the Gravity II manual page. The gimbal's speed must show, and a picked value must reach
 * params[10]. Add stores up to 20 points and refuses a 21st with a toast, and delete removes one.
 * Empty or zero run times are refused, a valid time starts a run, and reset clears the points and
 * time.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDGITest extends GIScreen {
    /**
     * Returns true only if the intd toast shows, the soft keyboard is visible and no frame of
     * command 18 or 16 was sent.
     */
    boolean refusesRunTime(String time) {
        ((EditText) view(R.id.et_cxsj)).setText(time);
        ShadowToast.reset();
        int sent = count(18) + count(16);
        tap(R.id.bt_start);
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        return toasted(R.string.intd) && shadowOf(keyboard).isSoftInputVisible() && sent == count(18) + count(16);
    }

    @Test
    public void pointsRunTimeStartAndReset() {
        // The gimbal's params[14] of 25 must appear in tv_hx_speed.
        gimbal.params[14] = 25;
        connect();
        tap(R.id.rl_sd);
        Host.runUntil("speed from the gimbal", 3000, () -> text(R.id.tv_hx_speed).equals("25"));
        DJGIParamsTest.pick(this, R.id.rl_fy_gg, 7);
        assertEquals(7, gimbal.params[10]);

        // After twenty adds, the label reads T and the twentieth point is stored as 19, numbered
        // from 0. The 21st add only toasts, and after a delete the label reads S.
        for (int i = 0; i < 20; i++) tap(R.id.bt_add);
        assertEquals("T", text(R.id.tv_points));
        assertEquals(19, gimbal.points.get(19).intValue());
        assertFalse(toasted(R.string.points20));
        tap(R.id.bt_add);
        assertTrue(toasted(R.string.points20));
        assertEquals(20, gimbal.points.size());
        tap(R.id.bt_del);
        assertEquals("S", text(R.id.tv_points));
        assertEquals(19, gimbal.points.size());

        assertTrue(refusesRunTime(""));
        assertTrue(refusesRunTime("0"));
        ((EditText) view(R.id.et_cxsj)).setText("300");
        tap(R.id.bt_start);
        // The extra 500 ms lets the start reach the gimbal, which then holds 300 and is running.
        Host.run(500);
        assertEquals(300, gimbal.runTime);
        assertTrue(gimbal.running);

        tap(R.id.bt_reset);
        assertTrue(gimbal.points.isEmpty() && gimbal.runTime == 0);
        // Joining the two texts gives "" only if both the points label and the run-time field are
        // empty.
        assertEquals("", text(R.id.tv_points) + text(R.id.et_cxsj));
    }
}
