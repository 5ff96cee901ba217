package com.lanbenix.gravity.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The roll joystick of the remote control; the same view, used in DIRECTION_2_HORIZONTAL mode.
 */
public class RockerView_right extends RockerView {

    public RockerView_right(Context context) {
        super(context);
    }

    public RockerView_right(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
