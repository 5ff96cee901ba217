/*
 * Robolectric tests of the log helpers that read what reached logcat back through ShadowLog,
 * cleared before each test so every tag starts empty; msgs() keeps just the message texts of a
 * tag.
 */
package com.lanbenix.gravity.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Before
    public void clearLogs() {
        ShadowLog.clear();
    }

    private static List<String> msgs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void logUtilWritesPrefixedLineToLogcatAndFile() throws Exception {
        // nanoTime makes the text unique, so the log file's last line can be tied to this call.
        String text = "hello " + System.nanoTime();
        LogUtil.w(text);

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("DANNY_LOG_TAG").get(0);
        assertEquals(Log.WARN, item.type);
        String prefix = "Tid[" + Thread.currentThread().getId() + "][ (";
        assertTrue(item.msg, item.msg.startsWith(prefix));
        // Expected shape: thread id, calling file and line in parentheses, # and a method name,
        // then the text.
        assertTrue(item.msg, item.msg.matches("Tid\\[\\d+\\]\\[ \\(LogTest.java:\\d+\\)#LogUtilWritesPrefixedLineToLogcatAndFile \\] " + text));

        List<String> lines = Files.readAllLines(
                new File(LogUtil.targetDirectory, LogUtil.logFileName).toPath(), StandardCharsets.UTF_8);
        assertEquals(item.msg, lines.get(lines.size() - 1));
    }

    @Test
    public void baseLogSplitsLongMessagesInto4000CharChunks() {
        // 9000 characters: two full 4000-character chunks and a 1000-character rest, each its own
        // entry under the tag.
        String msg = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);
        BaseLog.printDefault(3, "T", msg);
        assertEquals(List.of("a".repeat(4000), "b".repeat(4000), "c".repeat(1000)), msgs("T"));
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("T").get(2).type);
    }

    @Test
    public void xmlLogFramesNonEmptyLines() {
        XmlLog.printXml("X", "<a>\n  \n<b/>\n</a>", "head");
        List<String> lines = msgs("X");
        // Top border, header, three non-empty lines with the blank one dropped, bottom border: six
        // entries.
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).startsWith("\u2554"));
        assertEquals(List.of("\u2551 head", "\u2551 <a>", "\u2551 <b/>", "\u2551 </a>"), lines.subList(1, 5));
        assertTrue(lines.get(5).startsWith("\u255a"));

        ShadowLog.clear();
        XmlLog.printXml("X", null, "head");
        // A null body still logs the frame, with a fixed note joined straight onto the header.
        assertEquals("\u2551 headLog with null object", msgs("X").get(1));
    }
}
