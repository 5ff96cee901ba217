/*
 * Joystick view turning a drag into direction events. onTouchEvent accepts a drag only when
 * running and a listener is set, moves the knob towards the finger up to two thirds of the base
 * radius, and has direction() pick the sector; the listener hears only changes, then CENTER and
 * onFinish on release. onDraw paints base and knob from the knobX/knobY that onSizeChanged and
 * onTouchEvent set.
 */
package com.lanbenix.gravity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a grey base circle and a knob that follows the finger inside it. Reports the
 * direction each time it changes, and CENTER when released or near the middle.
 */
public class RockerView extends View {

    /**
     * DIRECTION_8 uses eight 45-degree sectors; DIRECTION_2_HORIZONTAL gives only left, right or
     * centre from the horizontal offset.
     */
    public enum DirectionMode {
        DIRECTION_8, DIRECTION_2_HORIZONTAL
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    // Sectors counter-clockwise from the right, 45 degrees each (screen y grows downwards).
    private static final Direction[] SECTORS = {
            Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_UP,
            Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN_LEFT,
            Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DirectionMode mode = DirectionMode.DIRECTION_8;
    private OnShakeListener listener;
    private boolean running = true;
    /**
     * Set by an accepted ACTION_DOWN, cleared on UP or CANCEL; events of a rejected touch are
     * ignored.
     */
    private boolean tracking;
    /**
     * Last direction reported, so moves within one sector send nothing.
     */
    private Direction current = Direction.DIRECTION_CENTER;
    private float knobX, knobY;

    public RockerView(Context context) {
        super(context);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * With false, new touches are ignored until set back to true (a drag already under way
     * still ends normally).
     */
    public void setisrun(boolean run) {
        running = run;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        knobX = w / 2f;
        knobY = h / 2f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setColor(Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, knobY, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning false on DOWN means the view gets none of this gesture's later events.
            if (!running || listener == null) {
                return false;
            }
            tracking = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            listener.onStart();
        }
        if (!tracking) {
            return false;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            knobX = cx;
            knobY = cy;
            invalidate();
            current = Direction.DIRECTION_CENTER;
            listener.direction(Direction.DIRECTION_CENTER);
            listener.onFinish();
            return true;
        }
        float dx = event.getX() - cx, dy = event.getY() - cy;
        double dist = Math.hypot(dx, dy);
        // The knob stays inside the base circle.
        double limit = radius() * 2 / 3;
        // Example: a 300 px view has radius 150 and limit 100; a finger 200 px out gives scale
        // 0.5, so the knob stops 100 px out on the same line.
        double scale = dist > limit ? limit / dist : 1;
        knobX = cx + (float) (dx * scale);
        knobY = cy + (float) (dy * scale);
        invalidate();

        // The dead zone is a quarter of the radius, 37.5 px for a 300 px view; the knob still
        // moves inside it.
        Direction d = direction(dx, dy, dist, radius() / 4);
        if (d != current) {
            current = d;
            listener.direction(d);
        }
        return true;
    }

    private Direction direction(float dx, float dy, double dist, float dead) {
        if (mode == DirectionMode.DIRECTION_2_HORIZONTAL) {
            if (Math.abs(dx) < dead) {
                return Direction.DIRECTION_CENTER;
            }
            return dx < 0 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT;
        }
        if (dist < dead) {
            return Direction.DIRECTION_CENTER;
        }
        // y is negated so up gives a positive angle between -180 and 180. Example: dx 10, dy -10
        // gives 45, sector 1, UP_RIGHT; dx -10, dy 1 gives about -174, rounding to -4, and (-4 +
        // 8) % 8 = 4 is LEFT.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        int sector = (int) Math.round(angle / 45);
        return SECTORS[(sector + 8) % 8];
    }
}
