/*
 * Checks that on the Gravity II screen the component-update page's update row sends exactly one
 * frame of command 39. Its payload is empty, and last() also verifies the frame's check byte and
 * end marker.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;

import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComUpdateTest extends GIScreen {
    @Test
    public void theRowSendsTheUpdateCommand() {
        connect();
        tap(R.id.rl_component_update);
        tap(R.id.rl_update);
        assertEquals(1, count(39));
        assertEquals(0, last(39).length);
    }
}
