/*
 * Logs a header and a body at debug level as a framed block between two Util.printLine calls. A
 * null body is replaced by a fixed note, and the text is split on KLog.LINE_SEPARATOR, with empty
 * lines skipped.
 */
package com.lanbenix.gravity.Ble;

import android.util.Log;

public class XmlLog {
    public static void printXml(String tag, String xml, String headString) {
        if (xml != null) {
            xml = headString + "\n" + xml;
        } else {
            xml = headString + "Log with null object";
        }

        Util.printLine(tag, true);
        String[] lines = xml.split(KLog.LINE_SEPARATOR);
        for (String line : lines) {
            if (!Util.isEmpty(line)) {
                Log.d(tag, "\u2551 " + line);
            }
        }
        Util.printLine(tag, false);
    }
}
