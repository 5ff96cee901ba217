package com.lanbenix.gravity.common;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity base class for the screens that host support fragments.
 */
public abstract class PActivity extends FragmentActivity {

    /**
     * findViewById
     */
    public <VW extends View> VW getViewById(int id) {
        return findViewById(id);
    }
}
