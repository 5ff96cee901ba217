package com.lanbenix.gravity.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.module.gravity.GravityActivity;
import com.lanbenix.gravity.module.gravitygi.GravityGIActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity picker;
    private ViewGroup pager;

    @Before
    public void openPicker() {
        picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = picker.findViewById(R.id.view_pager);
    }

    /** The image of the page the pager shows, once its scroll has run (a phone's next frame). */
    private View shownImage() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.image);
            }
        }
        throw new AssertionError("no page on show");
    }

    private int shownModel() {
        return shadowOf(shownImage().getBackground()).getCreatedFromResId();
    }

    private String tapShownModel() {
        shownImage().performClick();
        Intent started = shadowOf(picker).getNextStartedActivity();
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
        picker.prePage(null);
        assertEquals(R.mipmap.nucleus, shownModel());
        picker.nextPage(null);
        assertEquals(R.mipmap.gravity, shownModel());
    }
}
