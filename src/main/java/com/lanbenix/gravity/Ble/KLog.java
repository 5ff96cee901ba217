package com.lanbenix.gravity.Ble;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Small logger behind LogUtil: logcat through BaseLog (long messages split) and appending to a
 * file. Nothing is written until init(true).
 */
public class KLog {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final int V = 1;
    private static final int D = 2;
    private static final int I = 3;
    private static final int W = 4;
    private static final int E = 5;

    private static boolean IS_SHOW_LOG = false;

    public static void init(boolean isShowLog) {
        IS_SHOW_LOG = isShowLog;
    }

    public static void v(String tag, String msg) {
        printLog(V, tag, msg);
    }

    public static void d(String tag, String msg) {
        printLog(D, tag, msg);
    }

    public static void i(String tag, String msg) {
        printLog(I, tag, msg);
    }

    public static void w(String tag, String msg) {
        printLog(W, tag, msg);
    }

    public static void e(String tag, String msg) {
        printLog(E, tag, msg);
    }

    private static void printLog(int type, String tag, String msg) {
        if (IS_SHOW_LOG) {
            BaseLog.printDefault(type, tag, msg);
        }
    }

    /**
     * Appends msg and a line separator to dir/fileName, creating dir when missing. Synchronized so
     * lines from several threads do not interleave; a failure is only logged under tag.
     */
    public static synchronized void file(String tag, File dir, String fileName, String msg) {
        if (!IS_SHOW_LOG) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(tag, "cannot create log folder " + dir);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8");
            writer.write(msg + LINE_SEPARATOR);
        } catch (IOException e) {
            Log.e(tag, "cannot write log file " + fileName, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
