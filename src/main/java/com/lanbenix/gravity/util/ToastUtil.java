/*
 * Builds a white-on-dark TextView with the icon drawn at its left, then shows it as the custom
 * view of a short toast.
 */
package com.lanbenix.gravity.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts with an icon beside the text.
 */
public class ToastUtil {

    public static void showToast(Context context, int iconRes, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablePadding(16);
        // Icon resource on the left only; the zeros leave top, right and bottom without a
        // drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
