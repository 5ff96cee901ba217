/*
 * Carries an integer command code with either a string or a byte array. Fields that the chosen
 * constructor does not set stay null.
 */
package com.lanbenix.gravity.events;

public class GIJZReceive   {
    private int cmd;
    private String content;
    private byte[] payload;
    private String content2;
    private String content3;

    public GIJZReceive(int cmd) {
        this.cmd = cmd;
    }

    public GIJZReceive(int cmd, String content) {
        this.cmd = cmd;
        this.content = content;
    }

    public GIJZReceive(int cmd, byte[] payload) {
        this.cmd = cmd;
        this.payload = payload;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * Returns the same array reference that was passed in, not a copy.
     */
    public byte[] getbyte() {
        return payload;
    }

    public String getContent() {
        return content;
    }
}
