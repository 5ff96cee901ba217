/*
 * Vertical slider view where progress and maxProgress drive both drawing and touch. onDraw clamps
 * progress into 0..max and maps it linearly onto travel(), the range of the thumb's centre;
 * onTouchEvent maps the finger's y back through progressAt() over the same range, stores it via
 * setProgress and tells the listener start, progress and stop. Without a listener it takes no
 * touches.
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
 * Vertical slider: a thin track filled from the bottom up to an oval thumb. Dragging sets the
 * progress from the finger's height (top = max, bottom = 0).
 */
public class VerticalSeekBar extends View {

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress);

        void onStop(VerticalSeekBar slideView, int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProgress = 100;
    private int progress;
    private int thumbWidth = 40, thumbHeight = 40;
    private int innerWidth = 5;
    private SlideChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    // Not clamped here: callers may set the progress before the maximum.
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setThumbSizePx(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
        invalidate();
    }

    public void setmInnerProgressWidthPx(int width) {
        innerWidth = width;
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    // Height the thumb's centre travels over, from top + thumbHeight / 2 down.
    private float travel() {
        // At least 1, so onDraw and progressAt never divide by zero before layout or when the
        // thumb fills the height.
        return Math.max(1, getHeight() - thumbHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int p = Math.max(0, Math.min(progress, maxProgress));
        float cx = getWidth() / 2f;
        float top = thumbHeight / 2f, bottom = top + travel();
        // Example: height 240, thumb 40: travel 200, track from 20 to 220; progress 25 of 100 puts
        // the thumb centre at 220 - 50 = 170.
        float y = bottom - travel() * p / Math.max(1, maxProgress);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(cx - innerWidth / 2f, top, cx + innerWidth / 2f, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cx - innerWidth / 2f, y, cx + innerWidth / 2f, bottom, paint);
        canvas.drawOval(cx - thumbWidth / 2f, y - thumbHeight / 2f,
                cx + thumbWidth / 2f, y + thumbHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN means no later events of that gesture arrive here.
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setProgress(progressAt(event.getY()));
                listener.onStart(this, progress);
                // The tap itself moves the thumb, so it is reported as progress too.
                listener.onProgress(this, progress);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getY()));
                listener.onProgress(this, progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stop reports the last stored progress; the UP event's own position is not read.
                listener.onStop(this, progress);
                return true;
            default:
                return true;
        }
    }

    private int progressAt(float y) {
        // Inverse of onDraw's mapping. Example, travel 200 and thumb 40: y 70 gives 1 - 50/200 =
        // 0.75, so 75 of 100; a finger above or below the track gives a value outside 0..max,
        // which is then clamped.
        float fraction = 1 - (y - thumbHeight / 2f) / travel();
        int p = Math.round(fraction * maxProgress);
        return Math.max(0, Math.min(p, maxProgress));
    }
}
