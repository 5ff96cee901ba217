/*
 * Checks TimeOutDetector's timing on its own looper with a fake clock: a registered listener fires
 * exactly once at the default 200 ms, never after unregistering, and once at a per-call 2 minutes.
 */
package com.lanbenix.gravity.Ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimeOutDetectorTest {

    @Test
    public void callsListenerOnceAfterDelayUnlessUnregistered() {
        TimeOutDetector detector = new TimeOutDetector(200, TimeUnit.MILLISECONDS);
        // The detector's own HandlerThread; idleFor advances the clock and runs what is due there.
        Looper looper = ReflectionHelpers.getField(detector, "taskLooper");
        AtomicInteger calls = new AtomicInteger();
        // The listener counts its calls, so each assertion reads how many timeouts fired.
        TimeOutDetector.ITimeOutListener listener = calls::incrementAndGet;

        detector.registerTimeOutListener(listener);
        // 199 ms is one short of the delay; the next 1 ms reaches it.
        shadowOf(looper).idleFor(Duration.ofMillis(199));
        assertEquals(0, calls.get());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertEquals(1, calls.get());
        // A further second shows the listener is not re-armed after firing.
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals(1, calls.get());

        // Registered and removed before any time passes.
        detector.registerTimeOutListener(listener);
        detector.unregisterTimeOutListener(listener);
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals(1, calls.get());

        detector.registerTimeOutListener(2, TimeUnit.MINUTES, listener);
        shadowOf(looper).idleFor(Duration.ofSeconds(119));
        assertEquals(1, calls.get());
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals(2, calls.get());
    }
}
