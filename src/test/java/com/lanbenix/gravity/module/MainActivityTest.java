/*
 * Robolectric tests of the model picker MainActivity: each test opens a fresh picker, finds the
 * page on show through Host.shownModel, identifies it by the drawable resource its image was
 * created from, and taps it to read which activity was started.
 */
package com.lanbenix.gravity.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.module.gravity.GravityActivity;
import com.lanbenix.gravity.module.gravitygi.GravityGIActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity picker;

    @Before
    public void openPicker() {
        picker = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int shownModel() {
        return shadowOf(Host.shownModel(picker).getBackground()).getCreatedFromResId();
    }

    private String tapShownModel() {
        // performClick runs the image's click listener synchronously, so any started intent is
        // recorded at once.
        Host.shownModel(picker).performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
        // null when the tap started nothing, as for the last model.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void tappingAModelOpensItsScreen() {
        assertEquals(R.mipmap.gravity, shownModel());
        assertEquals(GravityActivity.class.getName(), tapShownModel());

        picker.nextPage(null);
        assertEquals(R.mipmap.gravity3, shownModel());
        assertEquals(GravityGIActivity.class.getName(), tapShownModel());

        picker.nextPage(null);
        assertEquals(R.mipmap.nucleus, shownModel());
        assertNull(tapShownModel());
    }

    @Test
    public void previousFromTheFirstPageShowsTheLast() {
        // prePage on the first page wraps round to the last, and nextPage from there wraps back to
        // the first.
        picker.prePage(null);
        assertEquals(R.mipmap.nucleus, shownModel());
        picker.nextPage(null);
        assertEquals(R.mipmap.gravity, shownModel());
    }
}
