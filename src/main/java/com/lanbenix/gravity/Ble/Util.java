package com.lanbenix.gravity.Ble;

import android.util.Log;

/**
 * Helpers for XmlLog's framed output.
 */
public class Util {

    /**
     * Logs the top (╔═══) or bottom (╚═══) line of a frame under tag.
     */
    public static void printLine(String tag, boolean top) {
        if (top) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }

    /**
     * True for null and for lines holding only white space.
     */
    public static boolean isEmpty(String line) {
        return line == null || line.trim().length() == 0;
    }
}
