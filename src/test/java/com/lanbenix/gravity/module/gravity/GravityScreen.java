package com.lanbenix.gravity.module.gravity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.module.MainActivity;
import com.lanbenix.gravity.widget.wheelview.WheelView;

import java.util.Arrays;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GravityGimbal;

/** The Gravity screen as the picker opens it, with the stand-in gimbal in range. */
abstract class GravityScreen {
    GravityGimbal gimbal;
    GravityActivity screen;

    void open(boolean bluetoothOn, int version) {
        Host.phone(bluetoothOn);
        gimbal = new GravityGimbal(version);
        gimbal.putInRange();
        MainActivity picker = Host.launch(MainActivity.class);
        Host.shownModel(picker).performClick();
        screen = Host.openStarted(picker);
    }

    /** Opens the screen running firmware version x100 and waits until status frames flow. */
    void connect(int version) {
        open(true, version);
        Host.runUntil("status frames", 10000, () -> count(0x15) > 1);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    int count(int cmd) {
        return gimbal.count(cmd);
    }

    /** The payload of the last frame of cmd the gimbal got. */
    byte[] last(int cmd) {
        byte[] found = gimbal.last(cmd);
        return found == null ? null : Arrays.copyOfRange(found, 8, found.length - 5);
    }

    /** Clicks a view of the screen and lets a poll and its answer run. */
    void click(int id) {
        screen.findViewById(id).performClick();
        Host.run(1500);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Lifts a finger on an item of the picker dialog on show. */
    static void lift(int id) {
        ShadowDialog.getLatestDialog().findViewById(id)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.run(1000);
    }

    /** Taps a row, turns the wheel to value and taps OK. */
    void pick(int row, String value) {
        click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.tv_ok).performClick();
        Host.run(1000);
    }

    static boolean toasted(int res) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(res));
    }
}
