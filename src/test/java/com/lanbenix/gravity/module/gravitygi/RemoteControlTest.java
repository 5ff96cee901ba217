/*
 * Checks the Gravity II remote page. Touches on the tilt/pan and roll rockers make the app send
 * command 19 about ten times a second while held, updating gimbal.leftRight and gimbal.upDown, and
 * sending stops after release. A slider tap lowers the output. The four mode buttons must set
 * gimbal.mode and colour only the current one white.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends GIScreen {
    /**
     * Builds a single-pointer event at (x, y) in the view's own coordinates and dispatches it
     * straight to the view.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Holds the tilt/pan joystick at (dx, dy) from its centre for a second, then releases it. */
    void hold(float dx, float dy) {
        View rocker = view(R.id.tile_pan_rocker);
        // Offsets are taken from the centre. The test passes half the width as r, so dx = r pushes
        // to the edge.
        float cx = rocker.getWidth() / 2f, cy = rocker.getHeight() / 2f;
        touch(rocker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(rocker, MotionEvent.ACTION_MOVE, cx + dx, cy + dy);
        int before = count(19);
        Host.run(1000);
        int sent = count(19) - before;
        // Holding for 1000 ms must give 9 to 11 frames of command 19, about one every 100 ms, with
        // one frame of slack either way.
        assertTrue("sent " + sent, sent >= 9 && sent <= 11);
        touch(rocker, MotionEvent.ACTION_UP, cx, cy);
    }

    @Test
    public void joystickSliderAndModes() {
        connect();
        // The test waits for a fresh status poll and 100 ms more before opening the remote page,
        // so that the page opens right after a poll.
        int polls = count(27);
        Host.runUntil("a status poll", 2000, () -> count(27) > polls);
        Host.run(100);
        tap(R.id.tv_mode_control);
        float r = view(R.id.tile_pan_rocker).getWidth() / 2f;
        // Until the next status reports a mode both rockers take a finger: roll held right,
        // tilt/pan pushed left and let go leaves roll's value.
        View roll = view(R.id.roll_rocker);
        touch(roll, MotionEvent.ACTION_DOWN, roll.getWidth() / 2f + r, roll.getHeight() / 2f);
        hold(-r, 0);
        assertEquals(300, gimbal.leftRight);
        Host.run(300);
        assertEquals(-300, gimbal.leftRight);
        touch(roll, MotionEvent.ACTION_UP, roll.getWidth() / 2f, roll.getHeight() / 2f);
        Host.run(300);
        // Pushing right and up gives upDown 300, so screen-up is positive, while leftRight keeps
        // -300 from the roll rocker.
        hold(r, -r);
        assertEquals(300, gimbal.upDown);
        assertEquals(-300, gimbal.leftRight);
        // After 100 ms for a last frame, no frame of command 19 may come within 500 ms.
        Host.run(100);
        int stopped = count(19);
        Host.run(500);
        assertEquals(stopped, count(19));

        View slider = view(R.id.seekbar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, slider.getHeight() / 2f);
        // After a tap at the slider's middle, a full push down gives upDown -150, where a full
        // push had given 300.
        hold(0, r);
        assertEquals(-150, gimbal.upDown);
        assertEquals(0, gimbal.leftRight);

        int[] buttons = {R.id.bt_all, R.id.bt_hx, R.id.bt_fyhx, R.id.bt_hg};
        // Modes go from 3 down to 0, so each tap changes the mode; a button's index in buttons is
        // the mode it must set.
        for (int mode = 3; mode >= 0; mode--) {
            tap(buttons[mode]);
            assertEquals(mode, gimbal.mode);
            for (int b = 0; b < 4; b++) {
                assertEquals(b == mode ? Color.WHITE : Color.GRAY, ((TextView) view(buttons[b])).getCurrentTextColor());
            }
        }
    }
}
