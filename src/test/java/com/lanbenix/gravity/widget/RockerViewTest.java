/*
 * Robolectric tests of the callbacks RockerView sends to its shake listener. Each test builds a
 * view through rocker, which lays it out at 200 by 200 px and records every callback as a string
 * in log. drag then feeds a press at the centre, a series of moves and a release, and the test
 * compares the whole log. The expected logs always open with start and close with finish.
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
public class RockerViewTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    private RockerView rocker(RockerView v, RockerView.DirectionMode mode) {
        // The fixed 200 px size puts the centre at (100, 100), where drag presses and releases;
        // with another size those events would no longer land on the centre.
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        v.setOnShakeListener(mode, new RockerView.OnShakeListener() {
            public void onStart() { log.add("start"); }
            // Drops the first ten characters of the constant's name, which leaves the short names
            // the assertions list, such as RIGHT.
            public void direction(RockerView.Direction d) { log.add(d.name().substring(10)); }
            public void onFinish() { log.add("finish"); }
        });
        return v;
    }

    // Touches down in the middle, moves through the points (x, y pairs) and lifts.
    static void drag(View v, float... xy) {
        // Every event carries down time and event time 0 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 0; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void reportsEachSectorOnceAndCenterOnRelease() {
        RockerView v = rocker(new RockerView(RuntimeEnvironment.getApplication()),
                RockerView.DirectionMode.DIRECTION_8);
        // Right, then counter-clockwise in 45-degree steps (screen y grows downwards).
        drag(v, 180, 100, 190, 95, 160, 40, 100, 20, 40, 40, 20, 100, 40, 160, 100, 180, 160, 160, 105, 95);
        // The move to (190, 95) stays in the right-hand sector and adds no second RIGHT. The move
        // to (105, 95), about 7 px from the centre, gives the first CENTER, and the release gives
        // the second.
        assertEquals(Arrays.asList("start", "RIGHT", "UP_RIGHT", "UP", "UP_LEFT", "LEFT", "DOWN_LEFT",
                "DOWN", "DOWN_RIGHT", "CENTER", "CENTER", "finish"), log);
    }

    @Test
    public void horizontalModeReportsOnlyLeftAndRight() {
        // rocker takes a RockerView, so RockerView_right is used here through that type.
        RockerView v = rocker(new RockerView_right(RuntimeEnvironment.getApplication()),
                RockerView.DirectionMode.DIRECTION_2_HORIZONTAL);
        drag(v, 100, 10, 30, 30, 100, 190, 170, 170);
        // No UP or DOWN appears, although (100, 10) and (100, 190) lie straight above and below
        // the centre, while the diagonals (30, 30) and (170, 170) read as LEFT and RIGHT.
        assertEquals(Arrays.asList("start", "LEFT", "CENTER", "RIGHT", "CENTER", "finish"), log);
    }

    @Test
    public void ignoresTouchesWhileNotRunning() {
        RockerView v = rocker(new RockerView(RuntimeEnvironment.getApplication()),
                RockerView.DirectionMode.DIRECTION_8);
        // While this is false the drag leaves the log empty, with not even start; the same drag
        // after setting it back to true gives the full sequence.
        v.setisrun(false);
        drag(v, 20, 100);
        assertEquals(Arrays.asList(), log);
        v.setisrun(true);
        drag(v, 20, 100);
        assertEquals(Arrays.asList("start", "LEFT", "CENTER", "finish"), log);
    }
}
