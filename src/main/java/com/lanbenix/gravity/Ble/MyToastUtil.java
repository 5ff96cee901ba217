package com.lanbenix.gravity.Ble;

import android.content.Context;
import android.widget.Toast;

public class MyToastUtil {

    /**
     * Shows a short Toast with the text resource textRes. Call it on the UI thread.
     */
    public static void showShort(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
