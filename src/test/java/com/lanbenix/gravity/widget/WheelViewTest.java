/*
 * Checks which item WheelView reports as selected after setItems with a start index and after
 * setValue, including start indexes outside the list.
 */
package com.lanbenix.gravity.widget;

import static org.junit.Assert.assertEquals;

import com.lanbenix.gravity.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void returnsPickedItemAndClampsIndex() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        List<String> items = Arrays.asList("5", "6", "7", "8", "9");
        wheel.setItems(items, 1);
        assertEquals("6", wheel.getSelectedItem());
        wheel.setValue(3);
        assertEquals("8", wheel.getSelectedItem());
        // Index 9 is past the five items and gives the last one, "9"; -3 below zero gives the
        // first item of the new list, "a".
        wheel.setItems(items, 9);
        assertEquals("9", wheel.getSelectedItem());
        wheel.setItems(Arrays.asList("a", "b"), -3);
        assertEquals("a", wheel.getSelectedItem());
    }
}
