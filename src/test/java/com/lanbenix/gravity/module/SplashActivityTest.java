/*
 * Checks the splash screen's timing. The choreographer is paused, so the fade advances only when
 * frames() moves the main looper one frame delay at a time. The test then asserts three things:
 * back is consumed, nothing has started after 2700 ms, and by 3300 ms MainActivity has started and
 * the splash is finishing.
 */
package com.lanbenix.gravity.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Lets ms of time run frame by frame, as a phone draws the fade. */
    private static void frames(long ms) {
        // Each turn idles the looper for one frame delay, so ms is rounded up to whole frames: the
        // loop runs ceil(ms / delay) times.
        for (long t = 0; t < ms; t += ShadowChoreographer.getFrameDelay().toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    @Test
    public void fadesForThreeSecondsSwallowingBackThenOpensThePicker() {
        // With the choreographer paused, animation frames run only when the looper is idled, so
        // the fade moves only through frames().
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        frames(2700);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 2700 + 600 = 3300 ms brackets the three-second mark, so the start must fall between the
        // two checks.
        frames(600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
