/*
 * Writes a message to the Android log in pieces of at most 4000 characters. printDefault cuts the
 * message into pieces and hands each one to printSub, which picks the log level from type. For
 * example, a 9000-character message gives count 2, so it is logged as characters 0–4000, 4000–8000
 * and 8000–9000. When the length is an exact multiple of 4000, the last call logs an empty string.
 * A null msg throws at msg.length().
 */
package com.lanbenix.gravity.Ble;

import android.util.Log;

public class BaseLog {
    /**
     * AndroidLog最长打印
     */
    private static final int Android_Log = 4000;

    public static void printDefault(int type, String tag, String msg) {

        int index = 0;
        int maxLength = Android_Log;
        int count = msg.length() / maxLength;// 循环次数

        // 短于4000,直接显示
        if (count > 0) {
            String sub;
            // 分段显示
            for (int i = 0; i < count; i++) {
                sub = msg.substring(index, index + maxLength);
                printSub(type, tag, sub);
                index += maxLength;
            }
            sub = msg.substring(index, msg.length());
            printSub(type, tag, sub);
        } else {
            printSub(type, tag, msg);
        }
    }

    /**
     * 以Android_Log为最大层度打印Log
     * @param type 1 verbose, 2 debug, 3 info, 4 warn, 5 error, 6 wtf
     * @param tag
     * @param sub
     */
    private static void printSub(int type, String tag, String sub) {
        // Any type outside 1–6 matches no case, so nothing is logged.
        switch (type) {
            case 1:
                Log.v(tag, sub);
                break;
            case 2:
                Log.d(tag, sub);
                break;
            case 3:
                Log.i(tag, sub);
                break;
            case 4:
                Log.w(tag, sub);
                break;
            case 5:
                Log.e(tag, sub);
                break;
            case 6:
                Log.wtf(tag, sub);
                break;
        }
    }
}
