package com.lanbenix.gravity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric plays the phone; this does what a phone does that Robolectric doesn't: Bluetooth on
 * with LE, the Bluetooth permissions granted, a bound service created (DJBleService,
 * BluetoothLeGIService) with its binder handed to bindService, the activity a screen starts
 * opened, and time let run while the app's threads and timers work.
 */
public final class Host {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Host() {
    }

    /** Call first in each test. */
    public static void phone(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // bindService creates the app's own service, calls onBind and hands its binder over
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Opens the activity class on its own, as the launcher would. */
    public static <T extends Activity> T launch(Class<T> activity) {
        return open(Robolectric.buildActivity(activity));
    }

    /** Opens the activity that from started last, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        try {
            Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return open(Robolectric.buildActivity(activity, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * The model image on show in the picker, once the pager's scroll has run: Robolectric draws
     * no frames, so its computeScroll stands for a phone's next frame.
     */
    public static View shownModel(Activity picker) {
        run(700);
        ViewGroup pager = picker.findViewById(R.id.view_pager);
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.image);
            }
        }
        throw new AssertionError("no page on show");
    }

    /** Lets ms of time run: the main looper in 10 ms steps, with real time for the app's threads. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time run until done holds, for at most ms; fails when it never does. */
    public static void runUntil(String what, long ms, BooleanSupplier done) {
        for (long t = 0; !done.getAsBoolean(); t += 100) {
            if (t >= ms) throw new AssertionError("never: " + what);
            run(100);
        }
    }

    /** Destroys every activity opened, last first. Call at the end of each test. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
