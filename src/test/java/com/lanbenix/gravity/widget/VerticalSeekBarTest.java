/*
 * Checks how VerticalSeekBar turns vertical touch positions into progress. The bar is sized so
 * that the thumb centre travels exactly as many pixels as the maximum progress, 300. A listener
 * logs each callback, and six events are fed in order, from down to up, including positions above
 * and below the bar.
 */
package com.lanbenix.gravity.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    @Test
    public void dragSetsProgressFromHeightWithinRange() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
        bar.setMaxProgress(300);
        bar.setThumbSizePx(40, 40);
        // 340 px high with a 40 px thumb: the thumb centre travels 300 px, from y 20 (max) to 320 (0).
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 340);
        final List<String> log = new ArrayList<>();
        bar.setOnSlideChangeListener(new VerticalSeekBar.SlideChangeListener() {
            public void onStart(VerticalSeekBar s, int p) { log.add("start " + p); }
            public void onProgress(VerticalSeekBar s, int p) { log.add("" + p); }
            public void onStop(VerticalSeekBar s, int p) { log.add("stop " + p); }
        });
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Progress works out as 320 minus y, clamped to 0..300: 170 gives 150; -50 would give 370
        // and stops at 300; 600 would give -280 and stops at 0; 95 gives 225.
        float[] ys = {320, 170, -50, 600, 95, 95};
        for (int i = 0; i < ys.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
        }
        // The down reports start 0 and then a progress of 0, so six events give seven entries, and
        // the up reports the last value, 225.
        assertEquals(Arrays.asList("start 0", "0", "150", "300", "0", "225", "stop 225"), log);
    }
}
