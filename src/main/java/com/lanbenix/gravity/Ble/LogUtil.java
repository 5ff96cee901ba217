/*
 * Logs every message through KLog under one fixed tag and, while LOG_2_FILE is true, also hands it
 * to KLog.file along with targetDirectory and logFileName. Each level method first checks
 * TOTAL_LOG_FLAG, then builds the text with buildMessage, which adds the thread id and the calling
 * frame's file, line and method. The Throwable overloads append Log.getStackTraceString after that
 * prefix. Static field initializers run in textual order before the static block, so the file name
 * and directories are already set when KLog.init is called.
 */
package com.lanbenix.gravity.Ble;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogUtil {
    protected static final String TAG = "DANNY_LOG_TAG";
    private static final boolean LOG_FLAG = true;
    private static final boolean TOTAL_LOG_FLAG = true;
    public static boolean LOG_2_FILE = true;
    /**
     * Evaluated once at class load from LOG_2_FILE's starting value, so later assignments to
     * LOG_2_FILE leave SHOW_DEBUG unchanged.
     */
    public static final boolean SHOW_DEBUG = TOTAL_LOG_FLAG & LOG_2_FILE;
    /**
     * Underscores separate every field, so the formatted time has no spaces or colons and can
     * serve directly as part of a file name.
     */
    final static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    public final static File targetDirectory = new File("/sdcard/BLE_LOG/");
    final static File targetCrashDirectory = new File("/sdcard/BLE_LOG/crash/");
    /**
     * Fixed when the class loads, so every file write in the process goes to the same file unless
     * this public field is reassigned, which redirects only the writes that follow.
     */
    public static String logFileName = TimeUtils.getCurrentTimeInString(DEFAULT_DATE_FORMAT) + ".txt";

    static {
        KLog.init(TOTAL_LOG_FLAG);
    }

    public static void v(String msg) {
        if (TOTAL_LOG_FLAG) {
            KLog.v(TAG, buildMessage(msg));
            if (LOG_2_FILE) {
                // buildMessage runs a second time here instead of reusing the console text; both
                // calls come from the same method, so they resolve the same caller.
                KLog.file(TAG, targetDirectory, logFileName, buildMessage(msg));
            }
        }
    }

    public static void v(String msg, Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            // The stack trace is appended after the prefixed message, and the combined text goes
            // unchanged to both the console and the file.
            msg = buildMessage(msg) + Log.getStackTraceString(tr);
            KLog.v(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    public static void d(String msg) {
        if (TOTAL_LOG_FLAG) {
            KLog.d(TAG, buildMessage(msg));
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, buildMessage(msg));
            }
        }
    }

    public static void d(String msg, Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            msg = buildMessage(msg) + Log.getStackTraceString(tr);
            KLog.d(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    public static void i(String msg) {
        if (TOTAL_LOG_FLAG) {
            KLog.i(TAG, buildMessage(msg));
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, buildMessage(msg));
            }
        }
    }

    public static void i(String msg, Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            msg = buildMessage(msg) + Log.getStackTraceString(tr);
            KLog.i(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    public static void e(String msg) {
        if (TOTAL_LOG_FLAG) {
            KLog.e(TAG, buildMessage(msg));
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, buildMessage(msg));
            }
        }
    }

    public static void w(String msg) {
        if (TOTAL_LOG_FLAG) {
            KLog.w(TAG, buildMessage(msg));
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, buildMessage(msg));
            }
        }
    }

    public static void w(String msg, Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            msg = buildMessage(msg) + Log.getStackTraceString(tr);
            KLog.w(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    public static void w(Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            // Unlike the other overloads this skips buildMessage, so the line carries only the
            // stack trace, with no thread or caller prefix.
            String msg = Log.getStackTraceString(tr);
            KLog.w(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    public static void e(String msg, Throwable tr) {
        if (TOTAL_LOG_FLAG) {
            msg = buildMessage(msg) + Log.getStackTraceString(tr);
            KLog.e(TAG, msg);
            if (LOG_2_FILE) {
                KLog.file(TAG, targetDirectory, logFileName, msg);
            }
        }
    }

    // Prefixes the message with thread id and the caller's file, line and method
    protected static String buildMessage(String msg) {
        try {
            String caller;
            // If no LogUtil frame is found, or none follows it, the index runs past the end of the
            // array and the catch branch supplies the fallback prefix.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            caller = String.format("Tid[%s]", Thread.currentThread().getId());
            // The caller is the first frame after LogUtil's own; the frames above them differ
            // between runtimes, so no fixed index finds it.
            int index = 0;
            while (!trace[index].getClassName().equals(LogUtil.class.getName())) index++;
            while (trace[index].getClassName().equals(LogUtil.class.getName())) index++;
            // getFileName returns null when the frame carries no source information, and then the
            // text null is appended in its place.
            String fileName = trace[index].getFileName();
            String methodName = trace[index].getMethodName();
            int lineNumber = trace[index].getLineNumber();
            // Capitalizes the first letter of the method name, so onCreate becomes OnCreate; an
            // empty name makes substring throw, which falls through to the catch.
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            // Builds text such as Tid[12][ (MainActivity.java:40)#OnCreate ] msg, where 12 comes
            // from the thread's getId.
            return new StringBuilder(caller).append("[ (").append(fileName).append(":").append(lineNumber).append(")#")
                    .append(methodName).append(" ] ").append(msg).toString();
        } catch (Exception e) {
            // Any failure still logs the message, with a fixed prefix.
            return " [unknow] " + msg;
        }
    }
}
