package com.lanbenix.gravity.events;

/**
 * The follow mode the gimbal reports, as RemoteControlFragment numbers it.
 */
public class GIRemoteControlReceive {
    private int cmd;

    public GIRemoteControlReceive(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }
}
