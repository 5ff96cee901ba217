/*
 * Robolectric tests of the activity stack in PActivityManager, pushing freshly created activities
 * and checking which ones the manager finishes and which it returns as current.
 */
package com.lanbenix.gravity.Ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanbenix.gravity.common.PActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PActivityManagerTest {
    /**
     * A class of its own so finishAllExceptSpecial can tell it apart by class.
     */
    public static class Special extends Activity {
    }

    private final PActivityManager manager = PActivityManager.getInstance();

    private static Activity create(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).create().get();
    }

    @Test
    public void popRemovesWithoutFinishingAndFinishAllEmptiesTheStack() {
        Activity a = create(Activity.class), b = create(Activity.class), c = create(Activity.class);
        manager.push(a);
        manager.push(b);
        manager.push(c);

        // pop only drops c from the stack; b, pushed before it, becomes current and c is not
        // finished.
        manager.pop(c);
        assertSame(b, manager.current());
        assertFalse(c.isFinishing());

        manager.finishAll();
        assertNull(manager.current());
        assertTrue(a.isFinishing() && b.isFinishing());
    }

    @Test
    public void finishAllExceptSpecialSparesThatClassAndKeepsItOnTheStack() {
        Activity a = create(Activity.class), s = create(Special.class), b = create(Activity.class);
        manager.push(a);
        manager.push(s);
        manager.push(b);

        // Every other activity is finished and removed, so the spared one becomes current even
        // though b was pushed after it.
        manager.finishAllExceptSpecial(Special.class);
        assertSame(s, manager.current());
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(s.isFinishing());
    }
}
