/*
 * Starts the given activity class with an explicit intent built from the context.
 */
package com.lanbenix.gravity.util;

import android.content.Context;
import android.content.Intent;

/**
 * Screen navigation.
 */
public class UIHelper {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
