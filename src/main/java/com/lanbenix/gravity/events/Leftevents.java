package com.lanbenix.gravity.events;

/**
 * Sticky event carrying a code and its text.
 */
public class Leftevents {
    private int cmd;
    private String content;

    public Leftevents(int cmd, String content) {
        this.cmd = cmd;
        this.content = content;
    }

    public int getCmd() {
        return cmd;
    }

    public String getContent() {
        return content;
    }
}
