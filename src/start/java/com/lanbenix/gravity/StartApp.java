/*
 * Robolectric run of the app's start with native graphics: it launches SplashActivity with a
 * launcher intent, steps the paused frame clock for 3.5 s, builds the activity the splash started
 * as MainActivity, runs 0.5 s more, then prints each screen's texts and the model the pager shows
 * and saves the picker's drawn window as target/start.png.
 */
package com.lanbenix.gravity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbenix.gravity.module.MainActivity;
import com.lanbenix.gravity.module.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start: Robolectric plays the phone. It launches the app as the launcher would, lets the
 * splash run, opens the model picker, prints what it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Model names by page; the page index is taken modulo three, so page 4 would name Gravity II.
     */
    private static final String[] MODELS = {"Gravity", "Gravity II", "Nucleus III"};

    @Test
    public void start() throws Exception {
        // Frames run as the clock moves, so the splash fades for its 3 s.
        ShadowChoreographer.setPaused(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Splash shows: " + texts(splash.getWindow().getDecorView()));
        frames(3500);

        // Robolectric only records the intent the splash started; building it with the picker's
        // class brings that screen up.
        Intent started = shadowOf(splash).getNextStartedActivity();
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        frames(500);
        View root = picker.getWindow().getDecorView();
        ViewPager pager = picker.findViewById(R.id.view_pager);
        System.out.println("Model picker shows: " + texts(root));
        System.out.println("Model on show: " + MODELS[pager.getCurrentItem() % MODELS.length]);

        // Draws the whole decor view at its laid-out size; PNG ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void frames(long ms) {
        // One frame delay per step until ms is covered; with a 10 ms delay, 3500 ms takes 350
        // steps.
        for (long t = 0; t < ms; t += ShadowChoreographer.getFrameDelay().toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /**
     * Depth-first, in child order, wrapping each TextView's text, buttons included, in brackets;
     * other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
