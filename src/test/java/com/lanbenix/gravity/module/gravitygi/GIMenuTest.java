/*
 * Walks the Gravity II menu. Each row opens a page recognised by one of its views and hides the
 * menu row rl_dj, and back removes the page again. Auto tune's command 1 must be sent only once.
 */
package com.lanbenix.gravity.module.gravitygi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GIMenuTest extends GIScreen {
    @Test
    public void eachRowOpensItsPageAndAutoTuneReachesTheGimbal() {
        connect();
        tap(R.id.tv_params_pick);
        // tv_params_pick sends one frame of command 1; after all pages have been visited, the
        // count is still 1.
        assertEquals(1, count(1));
        int[][] rowAndPage = {{R.id.tv_mode_control, R.id.tile_pan_rocker}, {R.id.rl_dj, R.id.rl_hg_lidu},
                {R.id.rl_sd, R.id.bt_add}, {R.id.rl_jz, R.id.rl_gyro_deal}, {R.id.rl_component_update, R.id.rl_update}};
        for (int[] row : rowAndPage) {
            tap(row[0]);
            assertNotNull(view(row[1]));
            assertNull(view(R.id.rl_dj));
            tap(R.id.ll_back);
            assertNull(view(row[1]));
        }
        // rl_dj is clicked directly and then through tap, stacking two back-stack entries that two
        // backs pop before a third back finishes the screen.
        view(R.id.rl_dj).performClick();
        tap(R.id.rl_dj);
        assertEquals(2, screen.getSupportFragmentManager().getBackStackEntryCount());
        tap(R.id.ll_back);
        tap(R.id.ll_back);
        assertEquals(1, count(1));
        tap(R.id.ll_back);
        assertTrue(screen.isFinishing());
    }
}
