package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.module.MainActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.GravityIIGimbal;

/** The Gravity II screen as the picker opens it (page 1), with the stand-in gimbal in range. */
abstract class GIScreen {
    GravityIIGimbal gimbal = new GravityIIGimbal();
    GravityGIActivity screen;

    void open() {
        MainActivity picker = Host.launch(MainActivity.class);
        picker.nextPage(null);
        Host.shownModel(picker).performClick();
        screen = Host.openStarted(picker);
    }

    /** Opens the screen and waits until the gimbal answers the status poll. */
    void connect() {
        Host.phone(true);
        gimbal.putInRange();
        open();
        Host.runUntil("status frames", 10000, () -> count(27) > 1);
    }

    /** Taps the view, then lets a page change or reply come through. */
    void tap(int id) {
        view(id).performClick();
        Host.run(100);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    int count(int cmd) {
        return gimbal.count(cmd);
    }

    /** The payload of the last frame of cmd the app sent, whose check byte and end it checks. */
    byte[] last(int cmd) {
        byte[] found = gimbal.last(cmd);
        byte[] payload = Arrays.copyOfRange(found, 8, found.length - 5);
        byte sum = 0;
        for (byte b : payload) sum += b;
        assertEquals((byte) ~sum, found[7]);
        assertEquals("ByEnd", new String(found, found.length - 5, 5));
        return payload;
    }

    <V extends View> V view(int id) {
        return screen.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static boolean toasted(int res) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(res));
    }
}
