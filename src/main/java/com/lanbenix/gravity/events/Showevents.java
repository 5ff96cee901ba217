/*
 * Wraps a single integer command code that is fixed at construction.
 */
package com.lanbenix.gravity.events;

public class Showevents {
    private int cmd;
    public Showevents(int cmd){
        this.cmd =cmd;
    }
    public int getCmd(){
        return cmd;
    }
}
