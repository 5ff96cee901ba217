package com.lanbenix.gravity.Ble;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * The current time written with format.
     */
    public static String getCurrentTimeInString(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
